/*
 * When used as a DisposableEffect result, its dispose() runs when the effect leaves composition or
 * restarts, and calls resumeFromExternalAudio.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.runtime.DisposableEffectResult
import com.mirevex.gallery.music.MusicMuteViewModel

internal class MusicMuteDisposable(private val musicViewModel: MusicMuteViewModel) : DisposableEffectResult {
    override fun dispose() {
        musicViewModel.resumeFromExternalAudio()
    }
}
