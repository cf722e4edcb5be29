/*
 * Registers ArtworkDetailViewModel with Hilt's view model map using two Dagger modules under one
 * lazy class key. BindsModule supplies the ArtworkDetailViewModel Dagger builds as the ViewModel
 * entry. KeyModule contributes true under the same key to the key-set map.
 */
package com.mirevex.gallery.ui.screens.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArtworkDetailViewModel_HiltModules {
  private ArtworkDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ArtworkDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ArtworkDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value itself carries no data. The entry's key is what lists the view model
     * class.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ArtworkDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
