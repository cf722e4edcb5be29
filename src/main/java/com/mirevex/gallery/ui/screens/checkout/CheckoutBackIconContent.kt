/*
 * Draws a black back-arrow icon button and passes each tap to the caller's onBackClick, so the
 * caller decides where to navigate.
 */
package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

@Composable
internal fun CheckoutBackIconContent(
    onBackClick: () -> Unit,
) {
    IconButton(onClick = onBackClick) {
        // The content description comes from a string resource so accessibility services can
        // announce the button, which otherwise shows only an icon.
        Icon(
            painter = painterResource(id = R.drawable.ic_back_button),
            contentDescription = stringResource(R.string.back),
            tint = Color.Black,
        )
    }
}
