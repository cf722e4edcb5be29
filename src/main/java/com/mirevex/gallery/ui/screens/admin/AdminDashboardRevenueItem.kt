/*
 * Renders the revenue card as a lazy-list item, passing it the total revenue, total sales count
 * and pending sales count from the dashboard state.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.AdminDashboardRevenueItem(uiState: State<AdminDashboardUiState>) {
    RevenueCard(
        uiState.value.totalRevenue,
        uiState.value.totalSalesCount,
        uiState.value.pendingSalesCount,
    )
}
