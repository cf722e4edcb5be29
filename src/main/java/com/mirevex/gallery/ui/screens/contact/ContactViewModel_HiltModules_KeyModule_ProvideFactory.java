/*
 * Wraps the constant true from the contact KeyModule as a Dagger Factory of Boolean. get() boxes
 * the result of provide(), which only forwards to KeyModule.provide().
 */
package com.mirevex.gallery.ui.screens.contact;

import dagger.internal.Factory;

public final class ContactViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContactViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContactViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class, so the shared factory is created only when create() first reads INSTANCE. Java
   * class initialization runs that creation once.
   */
  private static final class InstanceHolder {
    private static final ContactViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
