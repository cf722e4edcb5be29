/*
 * Wraps KeyModule.provide() as a Factory<Boolean>. get() boxes the constant true, and create()
 * returns one shared instance.
 */
package com.mirevex.gallery.ui.screens.admin;

import dagger.internal.Factory;

public final class AdminProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on the first create() call, and every later call returns that
   * same object.
   */
  private static final class InstanceHolder {
    private static final AdminProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
