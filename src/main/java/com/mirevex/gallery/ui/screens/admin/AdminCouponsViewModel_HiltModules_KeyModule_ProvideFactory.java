/*
 * Wraps KeyModule's constant true flag in a Boolean factory. create() hands back one shared
 * instance, and get() boxes provide().
 */
package com.mirevex.gallery.ui.screens.admin;

import dagger.internal.Factory;

public final class AdminCouponsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminCouponsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminCouponsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single instance is built when create() first touches this class, and JVM
   * class initialization runs it once.
   */
  private static final class InstanceHolder {
    private static final AdminCouponsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminCouponsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
