/*
 * Draws the favorite heart from the isFavorite flag of the shared detail state; it has no click
 * handling of its own, so the caller wraps it in a button.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.favorite

internal class FavoriteIconContent(
    private val state: State<ArtworkDetailUiState>
) {
    @Composable
    operator fun invoke() {
        // The flag is read once so the three choices below use one value: true gives a filled
        // heart in the favorite colour with the remove text, and false an outlined heart in
        // onSurface with the add text.
        val isFavorite = state.value.isFavorite
        val favoriteIcon = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder
        val favoriteDescription = if (isFavorite) stringResource(R.string.artwork_remove_favorite) else stringResource(R.string.artwork_add_favorite)
        val favoriteTint = if (isFavorite) favorite else MaterialTheme.colorScheme.onSurface

        Icon(
            imageVector = favoriteIcon,
            contentDescription = favoriteDescription,
            tint = favoriteTint
        )
    }
}
