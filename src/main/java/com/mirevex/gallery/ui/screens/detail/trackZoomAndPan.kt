/*
 * Runs for one gesture, from first press until no pointer stays pressed, writing into caller-owned
 * scale and offset states.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Applies pinch zoom (clamped to 1x..5x) and, while zoomed in, panning until all pointers are released.
internal suspend fun AwaitPointerEventScope.trackZoomAndPan(
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState
) {
    // requireUnconsumed = false lets the gesture start even if another handler already consumed
    // the down event.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        val zoom = event.calculateZoom()
        val pan = event.calculatePan()

        if (zoom != 1f) {
            // Zoom multiplies the current scale, so scale 4 with zoom 2 clamps to 5.
            scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
            event.changes.forEach { it.consume() }
        }
        if (scale.floatValue > 1f && (pan.x != 0f || pan.y != 0f)) {
            offsetX.floatValue += pan.x
            offsetY.floatValue += pan.y
            event.changes.forEach { it.consume() }
        } else if (scale.floatValue <= 1f) {
            // At 1x the offsets snap back to zero, recentring the content.
            offsetX.floatValue = 0f
            offsetY.floatValue = 0f
        }
    } while (event.changes.any { it.pressed })
}
