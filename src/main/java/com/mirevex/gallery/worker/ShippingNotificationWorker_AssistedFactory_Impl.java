/*
 * Implements the worker's assisted factory by forwarding each create call to a
 * ShippingNotificationWorker_Factory. That delegate adds the injected dependencies to the runtime
 * context and parameters. Both static methods wrap one new implementation in an InstanceFactory,
 * so Dagger hands out that same factory object each time.
 */
package com.mirevex.gallery.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ShippingNotificationWorker_AssistedFactory_Impl implements ShippingNotificationWorker_AssistedFactory {
  private final ShippingNotificationWorker_Factory delegateFactory;

  ShippingNotificationWorker_AssistedFactory_Impl(ShippingNotificationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ShippingNotificationWorker create(Context context, WorkerParameters params) {
    // The context and params come from WorkManager at run time; the delegate resolves everything
    // else on every call.
    return delegateFactory.get(context, params);
  }

  public static Provider<ShippingNotificationWorker_AssistedFactory> create(
      ShippingNotificationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ShippingNotificationWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create above, but typed as Dagger's own Provider interface.
   */
  public static dagger.internal.Provider<ShippingNotificationWorker_AssistedFactory> createFactoryProvider(
      ShippingNotificationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ShippingNotificationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
