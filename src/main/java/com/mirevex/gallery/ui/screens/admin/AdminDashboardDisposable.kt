/*
 * Serves as a Compose DisposableEffect cleanup result that unregisters the given observer from the
 * owner's lifecycle when disposed.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AdminDashboardDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver
) : DisposableEffectResult {
  override fun dispose() {
    // Without this removal, the observer stays registered and keeps receiving lifecycle events
    // after the effect leaves composition.
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
