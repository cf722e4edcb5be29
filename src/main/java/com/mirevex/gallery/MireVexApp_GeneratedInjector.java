package com.mirevex.gallery;

public interface MireVexApp_GeneratedInjector {
  /**
   * Implementations receive the MireVexApp instance whose dependencies they supply.
   */
  void injectMireVexApp(MireVexApp mireVexApp);
}
