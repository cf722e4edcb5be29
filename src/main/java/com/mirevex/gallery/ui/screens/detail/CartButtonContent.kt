/*
 * Emits a cart icon, an 8 dp gap and a label straight into the layout scope that calls invoke(),
 * so the caller supplies the row and the click handling; the label wording follows the isInCart
 * flag of the shared detail state.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.warmBrown

internal class CartButtonContent(
    private val state: State<ArtworkDetailUiState>
) {
    @Composable
    operator fun invoke() {
        // A null description keeps the icon silent for screen readers, and the label beside it
        // names the action.
        Icon(
            imageVector = Icons.Default.ShoppingCart,
            contentDescription = null,
            tint = warmBrown
        )
        Spacer(modifier = Modifier.width(8.dp))
        // True gives the remove wording and false the add wording; reading state.value here makes
        // the label recompose when the flag flips.
        val cartText = if (state.value.isInCart) stringResource(R.string.detail_remove_from_cart) else stringResource(R.string.detail_add_to_cart)
        Text(
            text = cartText,
            style = MaterialTheme.typography.titleMedium,
            color = warmBrown,
            fontWeight = FontWeight.Medium
        )
    }
}
