/*
 * Builds a row of three equal-width counters from the current artwork list: the total count, the
 * count with status AVAILABLE and the count with status SOLD.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.data.model.ArtworkStatus

/**
 * 列表 item：三張統計卡片一排。
 */
// region --- 統計卡片排 ---
@Composable
internal fun LazyItemScope.StatsRowItem(uiState: State<AdminDashboardUiState>) {
    val state = uiState.value
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each card has weight 1f, so the row width left after the two 12 dp gaps is split into
        // three equal parts.
        StatCard(
            title = "Total",
            value = state.artworks.size.toString(),
            modifier = Modifier.weight(1f)
        )
        // An artwork whose status is neither AVAILABLE nor SOLD counts only toward Total. For
        // example, 10 artworks with 6 available and 3 sold leave 1 counted in Total alone.
        val availableCount = state.artworks.count { it.status == ArtworkStatus.AVAILABLE }
        StatCard(
            title = "Available",
            value = availableCount.toString(),
            modifier = Modifier.weight(1f)
        )
        val soldCount = state.artworks.count { it.status == ArtworkStatus.SOLD }
        StatCard(
            title = "Sold",
            value = soldCount.toString(),
            modifier = Modifier.weight(1f)
        )
    }
}
// endregion
