/*
 * Builds GalleryViewModel instances for Dagger from four stored providers: artwork repository,
 * favorites data store, favorites repository and cart data store. Each get call asks every
 * provider once, in that order, and hands the four results to newInstance. newInstance calls the
 * view model constructor directly, so each get yields a separate view model. The static create
 * method and the public constructor do the same thing; neither checks its arguments.
 */
package com.mirevex.gallery.ui.screens.gallery;

import com.mirevex.gallery.data.local.CartDataStore;
import com.mirevex.gallery.data.local.FavoritesDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.FavoritesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GalleryViewModel_Factory implements Factory<GalleryViewModel> {
  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<FavoritesDataStore> favoritesDataStoreProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  /**
   * The cart data store is the one dependency this factory adds beyond the favorites screen's
   * factory.
   */
  private final Provider<CartDataStore> cartDataStoreProvider;

  public GalleryViewModel_Factory(Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider) {
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.favoritesDataStoreProvider = favoritesDataStoreProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.cartDataStoreProvider = cartDataStoreProvider;
  }

  @Override
  public GalleryViewModel get() {
    // Providers are queried on every call, so sharing of the four dependencies across view models
    // follows the providers, not this class.
    return newInstance(artworkRepositoryProvider.get(), favoritesDataStoreProvider.get(), favoritesRepositoryProvider.get(), cartDataStoreProvider.get());
  }

  public static GalleryViewModel_Factory create(
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider) {
    return new GalleryViewModel_Factory(artworkRepositoryProvider, favoritesDataStoreProvider, favoritesRepositoryProvider, cartDataStoreProvider);
  }

  /**
   * The argument order matches the view model constructor and the order used in get.
   */
  public static GalleryViewModel newInstance(ArtworkRepository artworkRepository,
      FavoritesDataStore favoritesDataStore, FavoritesRepository favoritesRepository,
      CartDataStore cartDataStore) {
    return new GalleryViewModel(artworkRepository, favoritesDataStore, favoritesRepository, cartDataStore);
  }
}
