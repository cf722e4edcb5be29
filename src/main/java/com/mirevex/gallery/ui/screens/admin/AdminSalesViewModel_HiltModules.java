/*
 * Registers AdminSalesViewModel in Hilt's view-model map. BindsModule binds the instance as a
 * ViewModel under its class key. KeyModule adds that same class key to the key set with the value
 * true.
 */
package com.mirevex.gallery.ui.screens.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminSalesViewModel_HiltModules {
  /**
   * The private constructor prevents instantiation, because the class only groups the nested
   * modules.
   */
  private AdminSalesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminSalesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AdminSalesViewModel vm);
  }

  /**
   * Its only method is static, so this module needs no instance, and its constructor is private.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminSalesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
