/*
 * Fills the customer bottom sheet with the selected customer's details and sales, and routes note
 * edits and the close action back to the view model.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class AdminCustomersSheetContent(
    private val viewModel: AdminCustomersViewModel,
    private val uiState: State<AdminCustomersUiState>,
    private val scope: CoroutineScope,
    private val sheetState: SheetState
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The selection is force-unwrapped below, so this content needs a selected customer.
        val uiState = uiState.value
        // The notes callback reads the selected customer from the current state when it fires
        CustomerDetailContent(uiState.selectedCustomer!!, uiState.selectedCustomerSales, uiState.loadingSales, { notes -> viewModel.updateCustomerNotes(this@AdminCustomersSheetContent.uiState.value.selectedCustomer!!.id, notes) }) {
            // hide() suspends until the sheet has closed, so the selection is cleared only
            // afterwards, once this content no longer needs it.
            scope.launch { sheetState.hide(); viewModel.selectCustomer(null) }
        }
    }
}
