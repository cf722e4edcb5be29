/*
 * Builds an AdminAddArtworkViewModel from ArtworkRepository, NotificationRepository and
 * NewsletterBroadcastRepository. The factory keeps one provider per dependency. get() resolves all
 * three and hands them to newInstance, which invokes the constructor. Nothing is stored between
 * calls, so each get() yields a new ViewModel, while the repositories it receives are whatever the
 * providers return.
 */
package com.mirevex.gallery.ui.screens.admin;

import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.NewsletterBroadcastRepository;
import com.mirevex.gallery.data.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminAddArtworkViewModel_Factory implements Factory<AdminAddArtworkViewModel> {
  /**
   * The three provider fields are final and set only in the constructor, so one factory always
   * draws from the same sources.
   */
  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<NewsletterBroadcastRepository> newsletterBroadcastRepositoryProvider;

  public AdminAddArtworkViewModel_Factory(Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<NewsletterBroadcastRepository> newsletterBroadcastRepositoryProvider) {
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.newsletterBroadcastRepositoryProvider = newsletterBroadcastRepositoryProvider;
  }

  @Override
  public AdminAddArtworkViewModel get() {
    // Arguments are positional: artwork, then notification, then newsletter broadcast, matching
    // the constructor.
    return newInstance(artworkRepositoryProvider.get(), notificationRepositoryProvider.get(), newsletterBroadcastRepositoryProvider.get());
  }

  public static AdminAddArtworkViewModel_Factory create(
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<NewsletterBroadcastRepository> newsletterBroadcastRepositoryProvider) {
    return new AdminAddArtworkViewModel_Factory(artworkRepositoryProvider, notificationRepositoryProvider, newsletterBroadcastRepositoryProvider);
  }

  /**
   * Usable without providers when the caller already holds all three repositories.
   */
  public static AdminAddArtworkViewModel newInstance(ArtworkRepository artworkRepository,
      NotificationRepository notificationRepository,
      NewsletterBroadcastRepository newsletterBroadcastRepository) {
    return new AdminAddArtworkViewModel(artworkRepository, notificationRepository, newsletterBroadcastRepository);
  }
}
