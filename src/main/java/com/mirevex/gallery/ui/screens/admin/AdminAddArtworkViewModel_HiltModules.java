/*
 * Hooks AdminAddArtworkViewModel into Hilt's ViewModel lookup. BindsModule puts the injected
 * instance, typed as ViewModel, under its class key, and KeyModule records that same class key in
 * the key set map.
 */
package com.mirevex.gallery.ui.screens.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminAddArtworkViewModel_HiltModules {
  private AdminAddArtworkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminAddArtworkViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AdminAddArtworkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminAddArtworkViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The returned value is fixed at true; only the key's presence in the set is used.
      return true;
    }
  }
}
