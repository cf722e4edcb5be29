/*
 * Shows a clear button for the customer search only while the query is non-empty; clicking it
 * resets the query through the view model.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class AdminCustomersSearchClearButton(
    private val viewModel: AdminCustomersViewModel,
    private val uiState: State<AdminCustomersUiState>
) {
    @Composable
    operator fun invoke() {
        // Reading the State here recomposes the button whenever the query changes.
        val uiState = uiState.value
        if (uiState.searchQuery.isNotEmpty()) {
            IconButton({ viewModel.setSearchQuery("") }) {
                Icon(Icons.Default.Clear, contentDescription = "清除搜尋")
            }
        }
    }
}
