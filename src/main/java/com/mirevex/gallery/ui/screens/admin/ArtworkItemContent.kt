/*
 * Renders one artwork row of the admin list. It casts the item at index to Artwork, so any other
 * item type throws. It takes the move flags from the row's position against the state's artwork
 * count, and builds remembered action objects that are recreated only when their keys change.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.mirevex.gallery.data.model.Artwork

/**
 * 管理列表作品項目：包裝 [AdminArtworkItem]，並在此計算 canMoveUp / canMoveDown。
 */
@Composable
internal fun LazyItemScope.ArtworkItemContent(
    items: List<Any?>,
    onEditArtworkClick: (String) -> Unit,
    viewModel: AdminDashboardViewModel,
    uiState: State<AdminDashboardUiState>,
    index: Int,
) {
    val artwork = items[index] as Artwork
    val onEditClick = remember(onEditArtworkClick, artwork) { EditArtworkClick(onEditArtworkClick, artwork) }
    val state = uiState.value
    // With 5 artworks, index 0 gives canMoveUp false, and index 4 gives canMoveDown false because
    // 4 < 4 fails; middle rows get both flags true.
    AdminArtworkItem(
        artwork = artwork,
        onEditClick = onEditClick,
        canMoveUp = index > 0,
        canMoveDown = index < state.artworks.size - 1,
        onMoveUp = remember(viewModel, index) { MoveUpAction(viewModel, index) },
        onMoveDown = remember(viewModel, index) { MoveDownAction(viewModel, index) }
    )
}
