/*
 * Registers AdminLoginViewModel in Hilt's view-model map. BindsModule binds the instance as a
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

public final class AdminLoginViewModel_HiltModules {
  /**
   * The private constructor stops instantiation, because the class only holds the two nested
   * modules.
   */
  private AdminLoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminLoginViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AdminLoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, and Dagger stores that value in the key-set map under this class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AdminLoginViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
