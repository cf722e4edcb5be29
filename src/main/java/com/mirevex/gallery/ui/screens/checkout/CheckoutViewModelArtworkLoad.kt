package com.mirevex.gallery.ui.screens.checkout

import com.mirevex.gallery.data.model.Artwork

internal fun CheckoutViewModel.handleArtworkLoad(result: Result<Artwork>) {
    // Both outcomes clear isLoadingArtwork; success replaces artworkList with only this artwork,
    // while failure keeps the list and sets error.
    result.fold(
        onSuccess = { artwork ->
            _uiState.value = _uiState.value.copy(
                isLoadingArtwork = false,
                artworkList = listOf(artwork),
            )
        },
        onFailure = { e ->
            _uiState.value = _uiState.value.copy(
                isLoadingArtwork = false,
                error = e.message ?: "Failed to load artwork",
            )
        },
    )
}
