package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * Actions are drawn in a fixed order: coupons, customers, badged sales, profile, logout.
 * uiState is only handed on, so the badge reads the state and this row does not.
 */
@Composable
internal fun RowScope.AdminDashboardTopBarActions(
    onCouponsClick: () -> Unit,
    onCustomersClick: () -> Unit,
    onProfileClick: () -> Unit,
    viewModel: AdminDashboardViewModel,
    onLogout: () -> Unit,
    uiState: State<AdminDashboardUiState>,
    onSalesClick: () -> Unit,
) {
    IconButton(onClick = onCouponsClick, content = AdminDashboardTopBarContent.couponsIcon)
    IconButton(onClick = onCustomersClick, content = AdminDashboardTopBarContent.customersIcon)
    // Sales menu with badge
    BadgedBox(
        badge = { AdminDashboardBadgedBoxIcon(uiState) },
        content = { AdminDashboardSalesButton(onSalesClick) }
    )
    IconButton(onClick = onProfileClick, content = AdminDashboardTopBarContent.profileIcon)
    // Log Out
    val logout = remember(viewModel, onLogout) {
        {
            // viewModel.logout() always runs before onLogout().
            viewModel.logout()
            onLogout()
        }
    }
    IconButton(onClick = logout, content = AdminDashboardTopBarContent.logoutIcon)
}
