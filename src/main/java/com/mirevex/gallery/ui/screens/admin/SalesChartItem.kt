package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * 列表 item：每月銷售圖表。
 */
// region --- 銷售圖表區塊 ---
internal class SalesChartItem(
    private val uiStateDelegate: State<AdminDashboardUiState>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading the state here makes the chart recompose when monthlySales changes.
        SalesChartCard(uiStateDelegate.value.monthlySales)
    }
}
// endregion
