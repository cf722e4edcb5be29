/*
 * Immutable state for one artwork's detail view; the defaults describe nothing loaded, not
 * loading, no error and no related artworks.
 */
package com.mirevex.gallery.ui.screens.detail

import com.mirevex.gallery.data.model.Artwork

data class ArtworkDetailUiState(
    val artwork: Artwork? = null,
    val isFavorite: Boolean = false,
    val isInCart: Boolean = false,
    val likeCount: Int = 0,
    val relatedArtworks: List<Artwork> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val whatsappNumber: String = ""
)
