/*
 * Installed in the app-wide singleton component, this module binds the shipping worker's assisted
 * factory into a map keyed by a string name. Hilt's worker factory reads that map to choose a
 * factory for a requested worker.
 */
package com.mirevex.gallery.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
@InstallIn(SingletonComponent.class)
public interface ShippingNotificationWorker_HiltModule {
  /**
   * The string key matches the worker's fully qualified class name, which is how the factory is
   * found for that worker class.
   */
  @Binds
  @IntoMap
  @StringKey("com.mirevex.gallery.worker.ShippingNotificationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      ShippingNotificationWorker_AssistedFactory factory);
}
