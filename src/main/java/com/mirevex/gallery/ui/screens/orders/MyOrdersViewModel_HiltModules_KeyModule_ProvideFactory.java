/*
 * Supplies the key module's boolean as a Dagger Factory. A single shared instance, reached through
 * create, serves every caller, and each get call simply forwards to KeyModule.provide.
 */
package com.mirevex.gallery.ui.screens.orders;

import dagger.internal.Factory;

public final class MyOrdersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyOrdersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyOrdersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates INSTANCE only when create is first called. The JVM's lazy, thread-safe
   * class initialization makes this safe without locking.
   */
  private static final class InstanceHolder {
    private static final MyOrdersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyOrdersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
