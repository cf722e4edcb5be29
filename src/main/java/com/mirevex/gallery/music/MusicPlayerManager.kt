package com.mirevex.gallery.music

import android.content.Context
import android.media.MediaPlayer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mirevex.gallery.R
import com.mirevex.gallery.data.local.MusicPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Background music: R.raw.background_music looped while the process is in the foreground, not
 * muted (the music_muted preference) and not paused for other audio such as a video.
 */
@Singleton
class MusicPlayerManager @Inject constructor(
    private val context: Context,
    private val preferences: MusicPreferences,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var player: MediaPlayer? = null

    private val _isMuted = MutableStateFlow(false)
    val isMuted: StateFlow<Boolean> = _isMuted.asStateFlow()

    // Nothing plays until the stored preference has been read once.
    private var preferenceLoaded = false
    private var inForeground = false
    private var pausedForExternalAudio = false

    /** Added to ProcessLifecycleOwner: plays on ON_START, pauses on ON_STOP. */
    val lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            inForeground = true
            updatePlayback()
        }

        override fun onStop(owner: LifecycleOwner) {
            inForeground = false
            updatePlayback()
        }
    }

    init {
        scope.launch {
            preferences.muted.collect { muted ->
                preferenceLoaded = true
                _isMuted.value = muted
                updatePlayback()
            }
        }
    }

    fun setMuted(muted: Boolean) {
        _isMuted.value = muted
        updatePlayback()
        scope.launch { preferences.setMuted(muted) }
    }

    fun toggleMute() = setMuted(!_isMuted.value)

    /** Pauses the music while another sound (a video) plays. */
    fun pauseForExternalAudio() {
        pausedForExternalAudio = true
        updatePlayback()
    }

    fun resumeFromExternalAudio() {
        pausedForExternalAudio = false
        updatePlayback()
    }

    val isPlaying: Boolean get() = player?.isPlaying == true

    private fun updatePlayback() {
        val shouldPlay = preferenceLoaded && inForeground && !_isMuted.value && !pausedForExternalAudio
        if (!shouldPlay) {
            player?.takeIf { it.isPlaying }?.pause()
            return
        }
        val current = player ?: MediaPlayer.create(context, R.raw.background_music)
            ?.apply { isLooping = true }
            ?.also { player = it }
            ?: return
        if (!current.isPlaying) current.start()
    }

    fun release() {
        scope.cancel()
        player?.release()
        player = null
    }
}
