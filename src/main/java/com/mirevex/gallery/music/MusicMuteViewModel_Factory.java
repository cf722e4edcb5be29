/*
 * Builds a MusicMuteViewModel on demand: get() pulls a MusicPlayerManager from the held provider
 * and hands it to newInstance, which calls the constructor.
 */
package com.mirevex.gallery.music;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicMuteViewModel_Factory implements Factory<MusicMuteViewModel> {
  /**
   * This provider is asked on every get(), and the factory keeps no instance between calls.
   */
  private final Provider<MusicPlayerManager> musicPlayerManagerProvider;

  public MusicMuteViewModel_Factory(Provider<MusicPlayerManager> musicPlayerManagerProvider) {
    this.musicPlayerManagerProvider = musicPlayerManagerProvider;
  }

  @Override
  public MusicMuteViewModel get() {
    return newInstance(musicPlayerManagerProvider.get());
  }

  public static MusicMuteViewModel_Factory create(
      Provider<MusicPlayerManager> musicPlayerManagerProvider) {
    return new MusicMuteViewModel_Factory(musicPlayerManagerProvider);
  }

  public static MusicMuteViewModel newInstance(MusicPlayerManager musicPlayerManager) {
    return new MusicMuteViewModel(musicPlayerManager);
  }
}
