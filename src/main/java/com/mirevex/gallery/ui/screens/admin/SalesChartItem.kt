/*
 * Reads the monthly sales from the current state on each recomposition and passes them unchanged
 * to SalesChartCard.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * 列表 item：每月銷售圖表。
 */
// region --- 銷售圖表區塊 ---
@Composable
internal fun LazyItemScope.SalesChartItem(uiState: State<AdminDashboardUiState>) {
    SalesChartCard(uiState.value.monthlySales)
}
// endregion
