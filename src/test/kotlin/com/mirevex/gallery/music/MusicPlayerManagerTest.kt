/*
 * Drives MusicPlayerManager through a hand-made process lifecycle and the mute view model to check
 * that music plays only while the process is started, the stored preference is unmuted and no
 * external-audio pause is active. The manager's lifecycleObserver is added to a LifecycleRegistry,
 * so moving currentState between STARTED and CREATED stands for going to the foreground and the
 * background. Mute changes go from MusicMuteViewModel into musicPreferences, and the manager reads
 * them back asynchronously. That is why the test polls with waitFor and sleeps before the last
 * lifecycle switch.
 */
package com.mirevex.gallery.music

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPlayerManagerTest {
    private val graph = TestGraph()

    /** Stands in for ProcessLifecycleOwner: STARTED is the foreground, CREATED the background. */
    private class Process : LifecycleOwner {
        // Setting currentState on this registry dispatches the matching lifecycle events to every
        // observer added to it, here the manager's observer.
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun playsOnlyInTheForegroundUnmutedAndWithoutAVideo() {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; returning
        // a default MediaInfo for any source lets the player start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Muted is stored before the manager exists, so the first preference it reads is muted.
        runBlocking { graph.musicPreferences.setMuted(true) }
        val manager = MusicPlayerManager(graph.context, graph.musicPreferences)
        val mute = MusicMuteViewModel(manager)
        val process = Process().apply { registry.addObserver(manager.lifecycleObserver) }
        process.registry.currentState = Lifecycle.State.STARTED
        // isMuted is filled from the stored flow asynchronously; waiting for true makes the next
        // assertion see the loaded preference.
        waitFor { mute.isMuted.value }
        assertFalse("stored mute keeps it silent", manager.isPlaying)

        mute.toggleMute()
        assertTrue(manager.isPlaying)
        // toggleMute changes playback at once but writes the flag in the background, so the store
        // is awaited before going on.
        waitFor { runBlocking { !graph.musicPreferences.muted.first() } }

        mute.pauseForExternalAudio()
        assertFalse(manager.isPlaying)
        process.registry.currentState = Lifecycle.State.CREATED
        // A resume request made in the background stays silent, yet returning to STARTED alone
        // restarts playback.
        mute.resumeFromExternalAudio()
        assertFalse("no music in the background", manager.isPlaying)
        process.registry.currentState = Lifecycle.State.STARTED
        assertTrue(manager.isPlaying)

        mute.toggleMute()
        assertFalse(manager.isPlaying)
        waitFor { runBlocking { graph.musicPreferences.muted.first() } }
        // The manager follows the stored value: let the earlier (unmuted) emission pass before the lifecycle moves.
        Thread.sleep(300)
        waitFor { mute.isMuted.value }
        process.registry.currentState = Lifecycle.State.CREATED
        process.registry.currentState = Lifecycle.State.STARTED
        assertFalse("still muted after coming back", manager.isPlaying)
        // Releases the media player so it does not outlive the test.
        manager.release()
    }
}
