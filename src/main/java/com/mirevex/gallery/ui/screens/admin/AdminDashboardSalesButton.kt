package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Taps go straight to onSalesClick; this button keeps no state of its own.
 */
internal class AdminDashboardSalesButton(private val onSalesClick: () -> Unit) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun BoxScope.invoke() {
        IconButton(onClick = onSalesClick, content = ComposableSingletonsAdminDashboardScreenKt.lambda4)
    }
}
