/*
 * Creates a RealtimeNotificationService from three dependencies: a SupabaseClientWrapper, a
 * SessionManager and an Android Context. create() and the constructor only store the three
 * providers. get() resolves them and passes the values to newInstance, which runs the service
 * constructor. Each get() call builds a new service, because this class caches nothing.
 */
package com.mirevex.gallery.service;

import android.content.Context;

import com.mirevex.gallery.data.local.SessionManager;
import com.mirevex.gallery.data.remote.SupabaseClientWrapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealtimeNotificationService_Factory implements Factory<RealtimeNotificationService> {
  private final Provider<SupabaseClientWrapper> supabaseClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  public RealtimeNotificationService_Factory(
      Provider<SupabaseClientWrapper> supabaseClientProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RealtimeNotificationService get() {
    // Providers are read in constructor order: client, then session, then context. If a provider
    // throws, construction stops before the service exists.
    return newInstance(supabaseClientProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static RealtimeNotificationService_Factory create(
      Provider<SupabaseClientWrapper> supabaseClientProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new RealtimeNotificationService_Factory(supabaseClientProvider, sessionManagerProvider, contextProvider);
  }

  public static RealtimeNotificationService newInstance(SupabaseClientWrapper supabaseClient,
      SessionManager sessionManager, Context context) {
    return new RealtimeNotificationService(supabaseClient, sessionManager, context);
  }
}
