/*
 * Shows the artwork at index through RelatedArtworkCard, binding the click callback to that
 * artwork.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mirevex.gallery.data.model.Artwork

@Composable
fun LazyItemScope.RelatedArtworkItem(items: List<Artwork>, index: Int, onArtworkClick: (Artwork) -> Unit, isZh: Boolean) {
    // Throws if index falls outside items.
    val artwork = items[index]
    RelatedArtworkCard(artwork, { onArtworkClick(artwork) }, isZh)
}
