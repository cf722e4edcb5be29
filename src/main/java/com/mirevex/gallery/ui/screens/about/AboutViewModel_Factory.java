/*
 * Builds an AboutViewModel from AuthRepository, LocaleManager and NewsletterSubscribeRepository.
 * The static create() wraps the three providers in a factory instance. get() then resolves each
 * one and forwards the results to newInstance, which calls the constructor directly. The factory
 * holds only providers, never a ViewModel, so every get() returns a fresh object.
 */
package com.mirevex.gallery.ui.screens.about;

import com.mirevex.gallery.data.local.LocaleManager;
import com.mirevex.gallery.data.repository.AuthRepository;
import com.mirevex.gallery.data.repository.NewsletterSubscribeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<NewsletterSubscribeRepository> newsletterSubscribeRepositoryProvider;

  public AboutViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<LocaleManager> localeManagerProvider,
      Provider<NewsletterSubscribeRepository> newsletterSubscribeRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.localeManagerProvider = localeManagerProvider;
    this.newsletterSubscribeRepositoryProvider = newsletterSubscribeRepositoryProvider;
  }

  @Override
  public AboutViewModel get() {
    // Resolution order is auth, then locale, then newsletter, and it must stay aligned with
    // newInstance's parameter list because arguments are matched by position.
    return newInstance(authRepositoryProvider.get(), localeManagerProvider.get(), newsletterSubscribeRepositoryProvider.get());
  }

  public static AboutViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<LocaleManager> localeManagerProvider,
      Provider<NewsletterSubscribeRepository> newsletterSubscribeRepositoryProvider) {
    return new AboutViewModel_Factory(authRepositoryProvider, localeManagerProvider, newsletterSubscribeRepositoryProvider);
  }

  /**
   * Static entry that skips the providers, for callers that already hold the three dependencies.
   */
  public static AboutViewModel newInstance(AuthRepository authRepository,
      LocaleManager localeManager, NewsletterSubscribeRepository newsletterSubscribeRepository) {
    return new AboutViewModel(authRepository, localeManager, newsletterSubscribeRepository);
  }
}
