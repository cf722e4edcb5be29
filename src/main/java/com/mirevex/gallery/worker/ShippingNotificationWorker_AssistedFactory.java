/*
 * Assisted factory type that builds ShippingNotificationWorker from the context and worker
 * parameters WorkManager supplies.
 */
package com.mirevex.gallery.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ShippingNotificationWorker_AssistedFactory extends WorkerAssistedFactory<ShippingNotificationWorker> {
}
