/*
 * Registers AdminDashboardViewModel with Hilt's ViewModel lookup. BindsModule maps its class key
 * to the injected instance typed as ViewModel, and KeyModule enters the same class key in the key
 * set map.
 */
package com.mirevex.gallery.ui.screens.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminDashboardViewModel_HiltModules {
  private AdminDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminDashboardViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AdminDashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminDashboardViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant true; the entry's key is what marks the class.
      return true;
    }
  }
}
