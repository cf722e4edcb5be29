package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes the lifecycle observer when the effect leaves the composition. */
class LifecycleObserverRemoval(
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
) : DisposableEffectResult {

    /**
     * Stops the observer getting lifecycle events once the composable is gone, releasing the
     * owner's reference to it.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
