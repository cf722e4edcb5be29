/*
 * Builds the admin dashboard's top app bar from a shared title and the action row. The row
 * receives every callback, the view model and the state unchanged. The bar's container colour
 * matches the theme background.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * The opt-in is required because Material3 marks TopAppBar as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminDashboardTopAppBar(
    onCouponsClick: () -> Unit,
    onCustomersClick: () -> Unit,
    onProfileClick: () -> Unit,
    viewModel: AdminDashboardViewModel,
    onLogout: () -> Unit,
    uiState: State<AdminDashboardUiState>,
    onSalesClick: () -> Unit,
) {
    // The State holder is passed down rather than its value, so the state is read only inside the
    // badge and not while this bar is built.
    TopAppBar(
        title = AdminDashboardTopBarContent.title,
        actions = {
            AdminDashboardTopBarActions(
                onCouponsClick,
                onCustomersClick,
                onProfileClick,
                viewModel,
                onLogout,
                uiState,
                onSalesClick
            )
        },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
            ),
    )
}
