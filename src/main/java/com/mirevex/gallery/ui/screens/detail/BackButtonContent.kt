/*
 * Draws a back-arrow icon button, tinted onSurface and described by the back string for screen
 * readers; a tap runs the onBackClick given to the constructor, so where back leads is decided by
 * the caller.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

internal class BackButtonContent(
    private val onBackClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBackClick) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = stringResource(R.string.back),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
