/*
 * Builds AdminLoginViewModel for Dagger. The factory stores a single AuthRepository provider. On
 * each get() it asks that provider for a repository and passes it to newInstance, which calls the
 * view model's constructor.
 */
package com.mirevex.gallery.ui.screens.admin;

import com.mirevex.gallery.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminLoginViewModel_Factory implements Factory<AdminLoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public AdminLoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AdminLoginViewModel get() {
    // The repository is fetched at get() time rather than when the factory is built, so building
    // the factory does not create one.
    return newInstance(authRepositoryProvider.get());
  }

  public static AdminLoginViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new AdminLoginViewModel_Factory(authRepositoryProvider);
  }

  public static AdminLoginViewModel newInstance(AuthRepository authRepository) {
    return new AdminLoginViewModel(authRepository);
  }
}
