package com.mirevex.gallery.ui.screens.checkout

import com.mirevex.gallery.data.model.Artwork

internal fun CheckoutViewModel.handleArtworkLoad(result: Result<Artwork>) {
    // Both outcomes clear isLoading; success replaces artworks with only this artwork,
    // while failure keeps the list and sets errorMessage.
    result.fold(
        onSuccess = { artwork ->
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                artworks = listOf(artwork),
            )
        },
        onFailure = { e ->
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = e.message ?: "Failed to load artwork",
            )
        },
    )
}
