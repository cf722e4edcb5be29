/*
 * Exposes the detail KeyModule's constant true as a Dagger Factory of Boolean. create() always
 * hands back one shared instance, and get() boxes the value returned by provide().
 */
package com.mirevex.gallery.ui.screens.detail;

import dagger.internal.Factory;

public final class ArtworkDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArtworkDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArtworkDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is built when create() first touches this class, and Java class
   * initialization guarantees that happens once.
   */
  private static final class InstanceHolder {
    private static final ArtworkDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArtworkDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
