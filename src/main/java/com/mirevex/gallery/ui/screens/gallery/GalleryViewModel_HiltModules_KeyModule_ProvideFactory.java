/*
 * Exposes GalleryViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<Boolean>; the class
 * holds no state, so create() returns a single instance built lazily by the holder class.
 */
package com.mirevex.gallery.ui.screens.gallery;

import dagger.internal.Factory;

public final class GalleryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed to a Boolean.
    return provide();
  }

  public static GalleryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GalleryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final GalleryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GalleryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
