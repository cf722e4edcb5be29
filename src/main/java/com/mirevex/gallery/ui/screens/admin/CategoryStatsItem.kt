/*
 * Reads the category statistics from the current state on each recomposition and passes them
 * unchanged to CategoryStatsCard.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * 列表 item：分類統計卡片。
 */
// region --- 分類統計區塊 ---
@Composable
internal fun LazyItemScope.CategoryStatsItem(uiState: State<AdminDashboardUiState>) {
    CategoryStatsCard(uiState.value.categoryStats)
}
// endregion
