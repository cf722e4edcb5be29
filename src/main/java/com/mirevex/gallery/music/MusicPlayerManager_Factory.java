/*
 * Builds a MusicPlayerManager from an Android Context and MusicPreferences. get() asks each
 * provider in turn and passes both results to newInstance, which calls the two-argument
 * constructor. Nothing is cached here, so each get() call runs the constructor again.
 */
package com.mirevex.gallery.music;

import android.content.Context;

import com.mirevex.gallery.data.local.MusicPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicPlayerManager_Factory implements Factory<MusicPlayerManager> {
  private final Provider<Context> contextProvider;

  private final Provider<MusicPreferences> preferencesProvider;

  public MusicPlayerManager_Factory(Provider<Context> contextProvider,
      Provider<MusicPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public MusicPlayerManager get() {
    // Context is fetched before preferences, which matches the constructor's parameter order.
    return newInstance(contextProvider.get(), preferencesProvider.get());
  }

  public static MusicPlayerManager_Factory create(Provider<Context> contextProvider,
      Provider<MusicPreferences> preferencesProvider) {
    return new MusicPlayerManager_Factory(contextProvider, preferencesProvider);
  }

  public static MusicPlayerManager newInstance(Context context, MusicPreferences preferences) {
    return new MusicPlayerManager(context, preferences);
  }
}
