/*
 * Creates ArtworkDetailViewModel for Dagger from six providers: the saved state handle, the
 * artwork repository, the favorites data store, the favorites repository, the auth repository and
 * the cart data store. The constructor and create() only store them. get() resolves all six in
 * that order and passes the values to newInstance, which calls the view model's constructor. The
 * argument order has to match the ArtworkDetailViewModel constructor.
 */
package com.mirevex.gallery.ui.screens.detail;

import androidx.lifecycle.SavedStateHandle;

import com.mirevex.gallery.data.local.CartDataStore;
import com.mirevex.gallery.data.local.FavoritesDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.AuthRepository;
import com.mirevex.gallery.data.repository.FavoritesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArtworkDetailViewModel_Factory implements Factory<ArtworkDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  /**
   * Local favorites store, kept next to the favorites repository below. The view model receives
   * both.
   */
  private final Provider<FavoritesDataStore> favoritesDataStoreProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<CartDataStore> cartDataStoreProvider;

  /**
   * Stores the providers without calling any of them, so no dependency is created until get()
   * runs.
   */
  public ArtworkDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.favoritesDataStoreProvider = favoritesDataStoreProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.cartDataStoreProvider = cartDataStoreProvider;
  }

  /**
   * Resolves every provider on each call. Whether two detail view models share a repository
   * depends on how each provider is scoped, not on this factory.
   */
  @Override
  public ArtworkDetailViewModel get() {
    return newInstance(savedStateHandleProvider.get(), artworkRepositoryProvider.get(), favoritesDataStoreProvider.get(), favoritesRepositoryProvider.get(), authRepositoryProvider.get(), cartDataStoreProvider.get());
  }

  /**
   * Static creator with the same six providers in constructor order. Each call returns a new
   * factory.
   */
  public static ArtworkDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<FavoritesDataStore> favoritesDataStoreProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<CartDataStore> cartDataStoreProvider) {
    return new ArtworkDetailViewModel_Factory(savedStateHandleProvider, artworkRepositoryProvider, favoritesDataStoreProvider, favoritesRepositoryProvider, authRepositoryProvider, cartDataStoreProvider);
  }

  /**
   * Direct path for callers that already hold the six values. get() goes through it, so the
   * constructor call exists in one place.
   */
  public static ArtworkDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      ArtworkRepository artworkRepository, FavoritesDataStore favoritesDataStore,
      FavoritesRepository favoritesRepository, AuthRepository authRepository,
      CartDataStore cartDataStore) {
    return new ArtworkDetailViewModel(savedStateHandle, artworkRepository, favoritesDataStore, favoritesRepository, authRepository, cartDataStore);
  }
}
