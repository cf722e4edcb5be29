package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Content of the filter bottom sheet, wired to the view model. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.GalleryFilterSheetContent(
    viewModel: GalleryViewModel,
    scope: CoroutineScope,
    sheetState: SheetState,
    isZh: Boolean,
    uiState: State<GalleryUiState>,
    showFilterSheet: MutableState<Boolean>,
) {
    // Reading the value here makes this content recompose whenever any part of the gallery state
    // changes.
    val currentState = uiState.value
    val selectedCategory = currentState.selectedCategory
    FilterBottomSheetContent(
        selectedCategory,
        { category -> viewModel.setCategoryFilter(category) },
        currentState.priceRange,
        currentState.priceBounds,
        { range -> viewModel.setPriceRange(range) },
        {
            // Reset: clear all filters, then close the sheet
            viewModel.clearFilters()
            // The filters are already cleared before the sheet starts hiding, so the grid updates
            // while the sheet animates out.
            scope.launch {
                sheetState.hide()
                // The flag is cleared only after hide() finishes, so the sheet is not removed
                // mid-animation.
                showFilterSheet.value = false
            }
        },
        {
            // Apply: the filters are already set, just close the sheet
            scope.launch {
                // Same order as Reset: finish the hide animation, then drop the sheet.
                sheetState.hide()
                showFilterSheet.value = false
            }
        },
        isZh,
    )
}
