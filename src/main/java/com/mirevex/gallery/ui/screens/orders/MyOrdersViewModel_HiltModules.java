/*
 * Registers MyOrdersViewModel with Hilt's view model map. BindsModule maps the class key to the
 * injected view model. KeyModule adds that same class key, with the value true, to the key set.
 */
package com.mirevex.gallery.ui.screens.orders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyOrdersViewModel_HiltModules {
  private MyOrdersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding, so this module is never instantiated.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MyOrdersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MyOrdersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyOrdersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
