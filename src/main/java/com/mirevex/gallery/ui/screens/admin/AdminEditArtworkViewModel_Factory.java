/*
 * Builds AdminEditArtworkViewModel objects for Dagger. The constructor and the static create()
 * only store two providers: one for the SavedStateHandle and one for the ArtworkRepository. Each
 * get() call asks both providers for a value at that moment and passes the values to newInstance,
 * which calls the view model's constructor.
 */
package com.mirevex.gallery.ui.screens.admin;

import androidx.lifecycle.SavedStateHandle;

import com.mirevex.gallery.data.repository.ArtworkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminEditArtworkViewModel_Factory implements Factory<AdminEditArtworkViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  public AdminEditArtworkViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.artworkRepositoryProvider = artworkRepositoryProvider;
  }

  @Override
  public AdminEditArtworkViewModel get() {
    // The providers are read on every call, not when the factory is built, so making the factory
    // creates neither dependency. The argument order here must match newInstance.
    return newInstance(savedStateHandleProvider.get(), artworkRepositoryProvider.get());
  }

  public static AdminEditArtworkViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider) {
    return new AdminEditArtworkViewModel_Factory(savedStateHandleProvider, artworkRepositoryProvider);
  }

  /**
   * Static, so a caller that already holds both dependencies can build the view model without any
   * Provider.
   */
  public static AdminEditArtworkViewModel newInstance(SavedStateHandle savedStateHandle,
      ArtworkRepository artworkRepository) {
    return new AdminEditArtworkViewModel(savedStateHandle, artworkRepository);
  }
}
