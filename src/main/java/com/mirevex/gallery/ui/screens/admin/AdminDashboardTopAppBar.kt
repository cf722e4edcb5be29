package com.mirevex.gallery.ui.screens.admin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Every callback and the state are passed unchanged to AdminDashboardTopBarActions in the order
 * declared here. The container takes the theme background color in place of the TopAppBar default.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AdminDashboardTopAppBar(
    private val onCouponsClick: () -> Unit,
    private val onCustomersClick: () -> Unit,
    private val onProfileClick: () -> Unit,
    private val viewModel: AdminDashboardViewModel,
    private val onLogout: () -> Unit,
    private val uiStateDelegate: State<AdminDashboardUiState>,
    private val onSalesClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TopAppBar(
            title = ComposableSingletonsAdminDashboardScreenKt.lambda1,
            actions = {
                AdminDashboardTopBarActions(
                    onCouponsClick,
                    onCustomersClick,
                    onProfileClick,
                    viewModel,
                    onLogout,
                    uiStateDelegate,
                    onSalesClick
                )
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
        )
    }
}
