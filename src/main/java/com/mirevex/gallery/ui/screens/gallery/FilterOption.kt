/*
 * Three exclusive choices, held in GalleryUiState.selectedFilter, which defaults to ALL.
 */
package com.mirevex.gallery.ui.screens.gallery

enum class FilterOption {
    ALL,
    AVAILABLE,
    SOLD
}
