/*
 * Builds AdminProfileViewModel for Dagger from three providers: AuthRepository,
 * SupabaseClientWrapper and SessionManager. The constructor and create() only store the providers.
 * Each get() call asks all three for a value and passes the values in that fixed order to
 * newInstance, which calls the view model's constructor.
 */
package com.mirevex.gallery.ui.screens.admin;

import com.mirevex.gallery.data.local.SessionManager;
import com.mirevex.gallery.data.remote.SupabaseClientWrapper;
import com.mirevex.gallery.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminProfileViewModel_Factory implements Factory<AdminProfileViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * This field is named supabaseClientProvider, but it supplies SupabaseClientWrapper values,
   * which reach the view model as its supabaseClient argument.
   */
  private final Provider<SupabaseClientWrapper> supabaseClientProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AdminProfileViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SupabaseClientWrapper> supabaseClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.supabaseClientProvider = supabaseClientProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AdminProfileViewModel get() {
    // The three providers are read in argument order on every call. If one of them throws, no view
    // model is built.
    return newInstance(authRepositoryProvider.get(), supabaseClientProvider.get(), sessionManagerProvider.get());
  }

  public static AdminProfileViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SupabaseClientWrapper> supabaseClientProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new AdminProfileViewModel_Factory(authRepositoryProvider, supabaseClientProvider, sessionManagerProvider);
  }

  /**
   * Static, so a caller holding all three dependencies can build the view model without providers.
   * The parameter order must match the view model's constructor.
   */
  public static AdminProfileViewModel newInstance(AuthRepository authRepository,
      SupabaseClientWrapper supabaseClient, SessionManager sessionManager) {
    return new AdminProfileViewModel(authRepository, supabaseClient, sessionManager);
  }
}
