/*
 * Provides KeyModule's constant true flag as a Boolean factory. create() returns one shared
 * instance, and get() boxes provide().
 */
package com.mirevex.gallery.ui.screens.admin;

import dagger.internal.Factory;

public final class AdminCustomersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminCustomersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminCustomersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The shared instance is created when create() first reads this holder, and the JVM runs the
   * initializer a single time.
   */
  private static final class InstanceHolder {
    private static final AdminCustomersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminCustomersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
