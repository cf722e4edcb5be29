/*
 * Immutable favorites-screen state; every field has a default, so FavoritesUiState() is empty,
 * idle and error-free.
 */
package com.mirevex.gallery.ui.screens.favorites

import com.mirevex.gallery.data.model.Artwork

data class FavoritesUiState(
    val artworks: List<Artwork> = emptyList(),
    val likeCounts: Map<String, Int> = emptyMap(),
    val isLoading: Boolean = false,
    val error: String? = null,
)
