/*
 * Builds FavoritesViewModel instances for Dagger. The constructor or create stores three
 * providers. Each get call then pulls one artwork repository, one favorites data store and one
 * favorites repository from them and passes them, in that order, to newInstance. newInstance calls
 * the view model constructor, so every get returns a new view model, and the class keeps no state
 * beyond the providers.
 */
package com.mirevex.gallery.ui.screens.favorites;

import com.mirevex.gallery.data.local.FavoritesDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.FavoritesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<FavoritesDataStore> favoritesDataStoreProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.favoritesDataStoreProvider = favoritesDataStoreProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    // The providers are asked again on every call, so whether two view models share a repository
    // depends only on what each provider returns.
    return newInstance(artworkRepositoryProvider.get(), favoritesDataStoreProvider.get(), favoritesRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    return new FavoritesViewModel_Factory(artworkRepositoryProvider, favoritesDataStoreProvider, favoritesRepositoryProvider);
  }

  /**
   * Static, so code that already holds the three dependencies can build the view model without a
   * factory instance.
   */
  public static FavoritesViewModel newInstance(ArtworkRepository artworkRepository,
      FavoritesDataStore favoritesDataStore, FavoritesRepository favoritesRepository) {
    return new FavoritesViewModel(artworkRepository, favoritesDataStore, favoritesRepository);
  }
}
