/*
 * Draws a back-arrow icon button for the about screen and passes each tap to the caller's
 * onBackClick lambda, keeping no state of its own.
 */
package com.mirevex.gallery.ui.screens.about

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.mirevex.gallery.R

@Composable
internal fun AboutBackButton(onBackClick: () -> Unit) {
    IconButton(onClick = onBackClick) {
        // The auto-mirrored arrow flips in right-to-left layouts, and the string resource labels
        // it for screen readers.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.back)
        )
    }
}
