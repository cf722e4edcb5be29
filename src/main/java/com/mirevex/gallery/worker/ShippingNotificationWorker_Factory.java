/*
 * Builds ShippingNotificationWorker instances from two kinds of input. The app context and
 * WorkerParameters are passed to get at run time. A shipping notification repository, an artwork
 * repository and a session manager come from the stored providers. Because get needs those runtime
 * arguments, the class does not implement Factory; the assisted factory implementation calls get
 * instead. newInstance passes all five values to the worker constructor in the same order.
 */
package com.mirevex.gallery.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.mirevex.gallery.data.local.SessionManager;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.ShippingNotificationRepository;

import javax.inject.Provider;

public final class ShippingNotificationWorker_Factory {
  private final Provider<ShippingNotificationRepository> shippingNotificationRepositoryProvider;

  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ShippingNotificationWorker_Factory(
      Provider<ShippingNotificationRepository> shippingNotificationRepositoryProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.shippingNotificationRepositoryProvider = shippingNotificationRepositoryProvider;
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * The providers are asked again for each worker, so each worker receives whatever instances the
   * providers return at that moment.
   */
  public ShippingNotificationWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, shippingNotificationRepositoryProvider.get(), artworkRepositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ShippingNotificationWorker_Factory create(
      Provider<ShippingNotificationRepository> shippingNotificationRepositoryProvider,
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ShippingNotificationWorker_Factory(shippingNotificationRepositoryProvider, artworkRepositoryProvider, sessionManagerProvider);
  }

  /**
   * Callers that already hold all five values can build a worker without any factory instance.
   */
  public static ShippingNotificationWorker newInstance(Context appContext,
      WorkerParameters params, ShippingNotificationRepository shippingNotificationRepository,
      ArtworkRepository artworkRepository, SessionManager sessionManager) {
    return new ShippingNotificationWorker(appContext, params, shippingNotificationRepository, artworkRepository, sessionManager);
  }
}
