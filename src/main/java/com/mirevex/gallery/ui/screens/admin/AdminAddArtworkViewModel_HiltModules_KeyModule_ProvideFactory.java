/*
 * Serves KeyModule's constant true flag as a Boolean factory. create() always returns the same
 * instance, and get() boxes provide().
 */
package com.mirevex.gallery.ui.screens.admin;

import dagger.internal.Factory;

public final class AdminAddArtworkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminAddArtworkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminAddArtworkViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating the shared instance until create() first reads it, and the
   * JVM initializes it once.
   */
  private static final class InstanceHolder {
    private static final AdminAddArtworkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminAddArtworkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
