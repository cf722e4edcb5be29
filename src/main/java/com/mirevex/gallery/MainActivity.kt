/*
 * Hosts the app's Compose UI. onCreate installs the system splash screen, restores a saved admin
 * session in the background and starts realtime notification listening. It then shows an animated
 * splash, which switches to GalleryApp when it finishes. Listening starts in onCreate and stops in
 * onDestroy, so each creation of this Activity is paired with one stop.
 */
package com.mirevex.gallery

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.mirevex.gallery.data.repository.AuthRepository
import com.mirevex.gallery.service.RealtimeNotificationService
import com.mirevex.gallery.ui.screens.splash.AnimatedSplashScreen
import com.mirevex.gallery.ui.theme.MireVexGalleryTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var authRepository: AuthRepository

    @Inject
    lateinit var realtimeNotificationService: RealtimeNotificationService

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library needs this call before super.onCreate, so it must stay first.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Runs on lifecycleScope, so the UI composes without waiting for the session, and the
        // restore is cancelled if the Activity is destroyed first.
        lifecycleScope.launch {
            authRepository.restoreAdminSessionIfPresent()
        }

        realtimeNotificationService.startListening()

        setContent {
            MireVexGalleryTheme {
                // The flag is held with remember, so a recreated Activity, for example after
                // rotation, shows the splash again.
                var showSplash by remember { mutableStateOf(true) }
                if (showSplash) {
                    // The trailing lambda is the splash's completion callback; clearing the flag
                    // recomposes this branch into GalleryApp.
                    AnimatedSplashScreen {
                        showSplash = false
                    }
                } else {
                    GalleryApp()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realtimeNotificationService.stopListening()
    }
}
