/*
 * Builds CartViewModel instances for Dagger from two providers, one for the artwork repository and
 * one for the cart data store. The constructor and create() only keep the providers. Each get()
 * call asks both for a value, repository first, and passes them to newInstance, which calls the
 * CartViewModel constructor.
 */
package com.mirevex.gallery.ui.screens.cart;

import com.mirevex.gallery.data.local.CartDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CartViewModel_Factory implements Factory<CartViewModel> {
  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<CartDataStore> cartDataStoreProvider;

  public CartViewModel_Factory(Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider) {
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.cartDataStoreProvider = cartDataStoreProvider;
  }

  @Override
  public CartViewModel get() {
    return newInstance(artworkRepositoryProvider.get(), cartDataStoreProvider.get());
  }

  public static CartViewModel_Factory create(Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider) {
    return new CartViewModel_Factory(artworkRepositoryProvider, cartDataStoreProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the view model without a
   * factory or providers.
   */
  public static CartViewModel newInstance(ArtworkRepository artworkRepository,
      CartDataStore cartDataStore) {
    return new CartViewModel(artworkRepository, cartDataStore);
  }
}
