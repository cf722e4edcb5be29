/*
 * Builds AdminSalesViewModel for Dagger from four providers: SaleRepository, ArtworkRepository,
 * SalesViewedDataStore and a Context. The constructor and create() only store the providers. Each
 * get() call asks every provider for a value and forwards the four values to newInstance, which
 * calls the view model's constructor. A value is not cached between calls, so what each view model
 * receives depends on the provider.
 */
package com.mirevex.gallery.ui.screens.admin;

import android.content.Context;

import com.mirevex.gallery.data.local.SalesViewedDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.SaleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminSalesViewModel_Factory implements Factory<AdminSalesViewModel> {
  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<SalesViewedDataStore> salesViewedDataStoreProvider;

  /**
   * Typed as plain Context. Whatever Context this provider yields is handed to the view model
   * unchanged.
   */
  private final Provider<Context> appContextProvider;

  public AdminSalesViewModel_Factory(Provider<SaleRepository> saleRepositoryProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SalesViewedDataStore> salesViewedDataStoreProvider,
      Provider<Context> appContextProvider) {
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.salesViewedDataStoreProvider = salesViewedDataStoreProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AdminSalesViewModel get() {
    // The values are pulled in this order: sale repository, artwork repository, viewed-state
    // store, context. They must stay in the order of newInstance's parameters, because the two
    // repositories share no type and a swap would not compile, but the order still documents the
    // constructor.
    return newInstance(saleRepositoryProvider.get(), artworkRepositoryProvider.get(), salesViewedDataStoreProvider.get(), appContextProvider.get());
  }

  public static AdminSalesViewModel_Factory create(
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SalesViewedDataStore> salesViewedDataStoreProvider,
      Provider<Context> appContextProvider) {
    return new AdminSalesViewModel_Factory(saleRepositoryProvider, artworkRepositoryProvider, salesViewedDataStoreProvider, appContextProvider);
  }

  /**
   * Static, so a caller already holding all four dependencies can build the view model without any
   * Provider.
   */
  public static AdminSalesViewModel newInstance(SaleRepository saleRepository,
      ArtworkRepository artworkRepository, SalesViewedDataStore salesViewedDataStore,
      Context appContext) {
    return new AdminSalesViewModel(saleRepository, artworkRepository, salesViewedDataStore, appContext);
  }
}
