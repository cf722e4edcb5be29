/*
 * Supplies CheckoutViewModel instances to Dagger from eleven providers: the saved state handle,
 * the context, and nine repositories and data stores. The constructor and create() only store the
 * providers, and nothing is resolved until get() runs. get() asks each provider once and hands the
 * results to newInstance, which calls the CheckoutViewModel constructor. The argument order in
 * get(), newInstance and that constructor call has to stay matched to the CheckoutViewModel
 * constructor's parameter order.
 */
package com.mirevex.gallery.ui.screens.checkout;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.mirevex.gallery.data.local.CartDataStore;
import com.mirevex.gallery.data.local.FavoritesDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.CouponRepository;
import com.mirevex.gallery.data.repository.CustomerRepository;
import com.mirevex.gallery.data.repository.OrderNotificationRepository;
import com.mirevex.gallery.data.repository.OrderRepository;
import com.mirevex.gallery.data.repository.PostalLookupRepository;
import com.mirevex.gallery.data.repository.SaleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  /**
   * Provider of the androidx saved-state handle. It comes first in every argument list here.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * The view model receives whatever this provider returns for a plain Context. No qualifier is
   * attached to it at this level.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<SaleRepository> saleRepositoryProvider;

  /**
   * Local favorites store, distinct from any favorites repository. It is passed to the view model
   * fifth.
   */
  private final Provider<FavoritesDataStore> favoritesDataStoreProvider;

  private final Provider<CustomerRepository> customerRepositoryProvider;

  private final Provider<PostalLookupRepository> postalLookupRepositoryProvider;

  /**
   * The same CartDataStore type is injected into the cart and detail view models as well, so how
   * those instances relate depends on how the store is bound, not on this factory.
   */
  private final Provider<CartDataStore> cartDataStoreProvider;

  private final Provider<CouponRepository> couponRepositoryProvider;

  private final Provider<OrderNotificationRepository> orderNotificationRepositoryProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  /**
   * Stores all eleven providers without calling them, so building the factory creates none of the
   * dependencies.
   */
  public CheckoutViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> appContextProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<CustomerRepository> customerRepositoryProvider,
      Provider<PostalLookupRepository> postalLookupRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider,
      Provider<CouponRepository> couponRepositoryProvider,
      Provider<OrderNotificationRepository> orderNotificationRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.appContextProvider = appContextProvider;
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.favoritesDataStoreProvider = favoritesDataStoreProvider;
    this.customerRepositoryProvider = customerRepositoryProvider;
    this.postalLookupRepositoryProvider = postalLookupRepositoryProvider;
    this.cartDataStoreProvider = cartDataStoreProvider;
    this.couponRepositoryProvider = couponRepositoryProvider;
    this.orderNotificationRepositoryProvider = orderNotificationRepositoryProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  /**
   * Resolves every provider on each call, left to right: saved state, context, artwork, sale,
   * favorites store, customer, postal lookup, cart store, coupon, order notification, order.
   * Whether two checkout view models share a repository depends on the scope of that provider's
   * binding; this factory adds no caching of its own.
   */
  @Override
  public CheckoutViewModel get() {
    return newInstance(savedStateHandleProvider.get(), appContextProvider.get(), artworkRepositoryProvider.get(), saleRepositoryProvider.get(), favoritesDataStoreProvider.get(), customerRepositoryProvider.get(), postalLookupRepositoryProvider.get(), cartDataStoreProvider.get(), couponRepositoryProvider.get(), orderNotificationRepositoryProvider.get(), orderRepositoryProvider.get());
  }

  /**
   * Static entry point taking the same eleven providers in the same order as the constructor. Each
   * call returns a separate factory.
   */
  public static CheckoutViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> appContextProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<CustomerRepository> customerRepositoryProvider,
      Provider<PostalLookupRepository> postalLookupRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider,
      Provider<CouponRepository> couponRepositoryProvider,
      Provider<OrderNotificationRepository> orderNotificationRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider) {
    return new CheckoutViewModel_Factory(savedStateHandleProvider, appContextProvider, artworkRepositoryProvider, saleRepositoryProvider, favoritesDataStoreProvider, customerRepositoryProvider, postalLookupRepositoryProvider, cartDataStoreProvider, couponRepositoryProvider, orderNotificationRepositoryProvider, orderRepositoryProvider);
  }

  /**
   * Lets callers that already hold resolved dependencies build the view model directly, skipping
   * the providers. get() delegates here, so the single constructor call is the only place to
   * update when CheckoutViewModel gains or loses a parameter.
   */
  public static CheckoutViewModel newInstance(SavedStateHandle savedStateHandle, Context appContext,
      ArtworkRepository artworkRepository, SaleRepository saleRepository,
      FavoritesDataStore favoritesDataStore, CustomerRepository customerRepository,
      PostalLookupRepository postalLookupRepository, CartDataStore cartDataStore,
      CouponRepository couponRepository,
      OrderNotificationRepository orderNotificationRepository, OrderRepository orderRepository) {
    return new CheckoutViewModel(savedStateHandle, appContext, artworkRepository, saleRepository, favoritesDataStore, customerRepository, postalLookupRepository, cartDataStore, couponRepository, orderNotificationRepository, orderRepository);
  }
}
