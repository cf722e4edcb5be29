/*
 * Immutable state for the gallery screen; every property has a default, so GalleryUiState() gives
 * an empty, not-loading, unfiltered state.
 */
package com.mirevex.gallery.ui.screens.gallery

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory

data class GalleryUiState(
    val artworks: List<Artwork> = emptyList(),
    val filteredArtworks: List<Artwork> = emptyList(),
    val favoriteIds: Set<String> = emptySet(),
    val likeCounts: Map<String, Int> = emptyMap(),
    val cartCount: Int = 0,
    val isLoading: Boolean = false,
    val errorMessageRes: Int? = null,
    val selectedFilter: FilterOption = FilterOption.ALL,
    val selectedCategory: ArtworkCategory? = null,
    val selectedTechnique: String? = null,
    val searchQuery: String = "",
    val priceRange: ClosedFloatingPointRange<Float>? = null,
    val priceBounds: ClosedFloatingPointRange<Float> = 0f..1000f
)
