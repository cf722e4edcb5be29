package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

/**
 * As a RowScope extension, it fits row-scoped slots such as the top bar's actions; the button needs
 * nothing from the receiver.
 */
@Composable
internal fun RowScope.CheckoutAddMoreContent(
    onAddMoreClick: () -> Unit,
) {
    TextButton(onClick = onAddMoreClick) {
        Text(
            text = stringResource(R.string.checkout_add_more),
            color = Color.Black,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
