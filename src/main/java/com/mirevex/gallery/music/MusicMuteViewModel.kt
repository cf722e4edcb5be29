package com.mirevex.gallery.music

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Screen-side handle on the shared [MusicPlayerManager]: the mute toggle, and pausing the music
 * while a video plays.
 */
@HiltViewModel
class MusicMuteViewModel @Inject constructor(
    private val musicPlayerManager: MusicPlayerManager,
) : ViewModel() {
    val isMuted: StateFlow<Boolean> = musicPlayerManager.isMuted

    fun toggleMute() = musicPlayerManager.toggleMute()

    fun pauseForExternalAudio() = musicPlayerManager.pauseForExternalAudio()

    fun resumeFromExternalAudio() = musicPlayerManager.resumeFromExternalAudio()
}
