/*
 * Registers MusicMuteViewModel with Hilt's ViewModel lookup in two halves. BindsModule maps the
 * class key to the injected instance, typed as ViewModel, and KeyModule enters the same class key
 * into the key set map.
 */
package com.mirevex.gallery.music;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MusicMuteViewModel_HiltModules {
  private MusicMuteViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MusicMuteViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MusicMuteViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MusicMuteViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence in the set counts, and the flag is always true.
      return true;
    }
  }
}
