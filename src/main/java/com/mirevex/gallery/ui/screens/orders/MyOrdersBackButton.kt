/*
 * Renders a back-arrow icon button that only forwards taps to the caller's onBackClick and keeps
 * no state of its own.
 */
package com.mirevex.gallery.ui.screens.orders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

@Composable
internal fun MyOrdersBackButton(
    onBackClick: () -> Unit,
) {
    IconButton(
        onClick = onBackClick
    ) {
        // The localized description gives screen readers a label for the icon.
        Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}
