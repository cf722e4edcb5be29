/*
 * Creates ContactViewModel for Dagger from a single AuthRepository provider. get() resolves that
 * provider on each call and passes the repository to newInstance, which calls the constructor.
 * create() wraps a provider in a new factory without resolving it.
 */
package com.mirevex.gallery.ui.screens.contact;

import com.mirevex.gallery.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactViewModel_Factory implements Factory<ContactViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public ContactViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ContactViewModel get() {
    return newInstance(authRepositoryProvider.get());
  }

  public static ContactViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new ContactViewModel_Factory(authRepositoryProvider);
  }

  public static ContactViewModel newInstance(AuthRepository authRepository) {
    return new ContactViewModel(authRepository);
  }
}
