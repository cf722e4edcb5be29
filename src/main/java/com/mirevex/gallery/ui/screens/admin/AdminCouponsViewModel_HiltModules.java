/*
 * Registers AdminCouponsViewModel for Hilt's ViewModel lookup. BindsModule maps its class key to
 * the injected instance as a ViewModel, and KeyModule adds the same class key to the key set map.
 */
package com.mirevex.gallery.ui.screens.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminCouponsViewModel_HiltModules {
  private AdminCouponsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminCouponsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AdminCouponsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminCouponsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The flag is always true; presence of the key is the only information this entry gives.
      return true;
    }
  }
}
