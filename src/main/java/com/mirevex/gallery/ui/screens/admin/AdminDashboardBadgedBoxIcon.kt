/*
 * Draws a badge in the error colour with the sum of new sales and pending refund requests.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun BoxScope.AdminDashboardBadgedBoxIcon(uiState: State<AdminDashboardUiState>) {
    val count = uiState.value.newSalesCount + uiState.value.pendingRefundRequests
    // A zero or negative total draws no badge. For example, 2 new sales and 1 refund request show
    // 3.
    if (count > 0) {
        Badge(containerColor = MaterialTheme.colorScheme.error, content = { AdminDashboardBadgeCount(count) })
    }
}
