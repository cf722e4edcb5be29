/*
 * Sets up process-wide state when the app starts. It creates the notification channel and launches
 * a one-time locale reset on a background coroutine. It ties the music player to the process
 * lifecycle rather than to any Activity. It also gives WorkManager the Hilt worker factory so that
 * workers can receive injected dependencies.
 */
package com.mirevex.gallery

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.mirevex.gallery.data.local.LocaleManager
import com.mirevex.gallery.music.MusicPlayerManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp
class MireVexApp : Hilt_MireVexApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var localeManager: LocaleManager
    @Inject lateinit var musicPlayerManager: MusicPlayerManager

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, and Dispatchers.Default keeps
     * the locale work off the main thread; the scope is never cancelled, so it lasts as long as
     * the process.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // Creating a channel whose ID already exists does not reset it, so running this on every
        // process start is harmless.
        createNotificationChannels()
        appScope.launch { localeManager.resetLocaleToSystemOnce() }
        // The music player follows the process lifecycle rather than an Activity's.
        ProcessLifecycleOwner.get().lifecycle.addObserver(musicPlayerManager.lifecycleObserver)
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this release does not
     * run when a device kills the process.
     */
    override fun onTerminate() {
        musicPlayerManager.release()
        super.onTerminate()
    }

    /**
     * WorkManager reads this configuration when it initializes; without the Hilt factory, workers
     * could not receive constructor-injected dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    private fun createNotificationChannels() {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "Gallery Notifications",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Notifications for new artworks and updates"
        }
        val notificationManager = getSystemService(NotificationManager::class.java)
        // getSystemService may return null, and the safe call then skips creating the channel.
        notificationManager?.createNotificationChannel(channel)
    }

    companion object {
        /**
         * Android keeps user settings per channel ID, so renaming this ID creates a new channel
         * and leaves the old one in place.
         */
        const val NOTIFICATION_CHANNEL_ID = "gallery_notifications"
    }
}
