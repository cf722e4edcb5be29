package com.mirevex.gallery;

public interface MainActivity_GeneratedInjector {
  /**
   * Implementations receive the MainActivity instance whose dependencies they supply.
   */
  void injectMainActivity(MainActivity mainActivity);
}
