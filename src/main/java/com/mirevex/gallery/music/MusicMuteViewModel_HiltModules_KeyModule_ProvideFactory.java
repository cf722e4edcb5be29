/*
 * Supplies KeyModule's constant true flag as a Boolean provider: create() hands out one shared
 * instance, and get() boxes the static provide() result.
 */
package com.mirevex.gallery.music;

import dagger.internal.Factory;

public final class MusicMuteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MusicMuteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MusicMuteViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Defers building the shared instance until create() first reads it, and the JVM runs this
   * initializer only once.
   */
  private static final class InstanceHolder {
    private static final MusicMuteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MusicMuteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
