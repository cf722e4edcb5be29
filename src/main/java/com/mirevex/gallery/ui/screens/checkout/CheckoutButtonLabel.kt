/*
 * Renders the content of the checkout pay button inside a Row, swapping the confirm text for a
 * small spinner while the state reports a payment in progress. Both branches use the onPrimary
 * color.
 */
package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.mirevex.gallery.R

/** Checkout button label -- progress indicator while paying, otherwise the confirm text. */
@Composable
internal fun RowScope.CheckoutButtonLabel(uiState: State<CheckoutUiState>) {
    // Reading uiState.value during composition subscribes this label to the state, so a change to
    // isProcessingPayment recomposes it into the other branch.
    when {
        uiState.value.isProcessingPayment -> CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
        else -> Text(
            text = stringResource(R.string.checkout_confirm_pay),
            color = MaterialTheme.colorScheme.onPrimary,
            fontWeight = FontWeight.Bold,
        )
    }
}
