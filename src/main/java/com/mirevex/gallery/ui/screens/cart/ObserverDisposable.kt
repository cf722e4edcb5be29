package com.mirevex.gallery.ui.screens.cart

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Removes the lifecycle observer when the effect leaves the composition.
class ObserverDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) :
  DisposableEffectResult {
  /**
   * Removes the observer given at construction, so it must be the one added to owner's lifecycle.
   */
  override fun dispose() {
    this.owner.lifecycle.removeObserver(this.observer)
  }
}
