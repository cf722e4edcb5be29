package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.ui.components.ArtworkCard

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Grid item for one artwork, faded and slid in when it first appears. */
@Composable
fun LazyStaggeredGridItemScope.ArtworkItemContent(
    items: List<Artwork>,
    index: Int,
    viewModel: GalleryViewModel,
    onArtworkClick: (Artwork) -> Unit,
    isZh: Boolean,
    uiState: State<GalleryUiState>,
) {
    val artwork = items[index]
    // Both values survive recomposition, starting fully transparent and 30 px below the final
    // position.
    val alpha = remember { Animatable(0f) }
    val offsetY = remember { Animatable(30f) }
    // Entrance animation, staggered by the item's position in the grid
    LaunchedEffect(artwork.id) {
        // Stagger cycles every six items, so an item far down waits at most 250 ms.
        delay((index % 6) * 50L)
        // Fade runs in a child coroutine, in parallel with the slide.
        launch { alpha.animateTo(1f) }
        offsetY.animateTo(0f)
    }
    // An artwork with no like count shows 0.
    val isFavorite = uiState.value.favoriteIds.contains(artwork.id)
    val likeCount = uiState.value.likeCounts[artwork.id] ?: 0
    // Values are read inside the layer block, so animation frames redraw without recomposing.
    val cardModifier = Modifier.graphicsLayer {
        this.alpha = alpha.value
        translationY = offsetY.value
    }
    ArtworkCard(
        artwork,
        isFavorite,
        { viewModel.toggleFavorite(artwork) },
        { onArtworkClick(artwork) },
        cardModifier,
        isZh,
        likeCount,
    )
}
