package com.mirevex.gallery.ui.screens.cart

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Navigation icon of the cart's top bar: a back button that calls onBackClick.
internal class CartBackButtonContent(private val onBackClick: () -> Unit) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // Skips the group when the caller reports no change and the composer allows skipping;
    // otherwise the button is emitted again.
    if ((changed and 3) != 2 || !composer.skipping) {
      // Tracing start and end run only while a trace is recording, and must stay paired.
      if (isTraceInProgress()) {
        traceEventStart(
          -1450879040,
          changed,
          -1,
          "com.mirevex.gallery.ui.screens.cart.CartScreen.<anonymous>.<anonymous> (CartScreen.kt:81)",
        )
      }
      IconButton(
        this.onBackClick,
        null,
        false,
        null,
        null,
        `ComposableSingletons$CartScreenKt`.lambda_2,
        composer,
        196608,
        0x1E,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
