/*
 * Sets the three injected fields of MireVexApp. The constructor stores one Provider per field, and
 * injectMembers asks each provider for a value and assigns it through the matching static method.
 * The static methods can also be called on their own to set a single field directly.
 */
package com.mirevex.gallery;

import androidx.hilt.work.HiltWorkerFactory;

import com.mirevex.gallery.data.local.LocaleManager;
import com.mirevex.gallery.music.MusicPlayerManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MireVexApp_MembersInjector implements MembersInjector<MireVexApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<MusicPlayerManager> musicPlayerManagerProvider;

  private final Provider<LocaleManager> localeManagerProvider;

  public MireVexApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<MusicPlayerManager> musicPlayerManagerProvider,
      Provider<LocaleManager> localeManagerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.musicPlayerManagerProvider = musicPlayerManagerProvider;
    this.localeManagerProvider = localeManagerProvider;
  }

  public static MembersInjector<MireVexApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<MusicPlayerManager> musicPlayerManagerProvider,
      Provider<LocaleManager> localeManagerProvider) {
    return new MireVexApp_MembersInjector(workerFactoryProvider, musicPlayerManagerProvider, localeManagerProvider);
  }

  // Fetches and assigns in a fixed order: worker factory, then music player manager, then locale
  // manager. Each call asks every provider again, so an unscoped binding yields a new object each
  // time.
  @Override
  public void injectMembers(MireVexApp instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectMusicPlayerManager(instance, musicPlayerManagerProvider.get());
    injectLocaleManager(instance, localeManagerProvider.get());
  }

  public static void injectWorkerFactory(MireVexApp instance, HiltWorkerFactory workerFactory) {
    // Direct assignment from this class means the field in MireVexApp must not be private.
    instance.workerFactory = workerFactory;
  }

  public static void injectMusicPlayerManager(MireVexApp instance,
      MusicPlayerManager musicPlayerManager) {
    instance.musicPlayerManager = musicPlayerManager;
  }

  public static void injectLocaleManager(MireVexApp instance, LocaleManager localeManager) {
    instance.localeManager = localeManager;
  }
}
