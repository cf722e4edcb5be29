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
 * As a RowScope extension function type, an instance fits row-scoped slots. The receiver arrives
 * as the topAppBar parameter, and the button needs nothing from it.
 */
internal class CheckoutAddMoreContent(
    private val onAddMoreClick: () -> Unit,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(topAppBar: RowScope) {
        TextButton(onClick = onAddMoreClick) {
            Text(
                text = stringResource(R.string.checkout_add_more),
                color = Color.Black,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}
