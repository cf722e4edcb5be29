/*
 * Shows the tracking number error from the UI state when there is one, otherwise a format hint
 * built from the selected carrier. An error also switches the text to the theme's error colour.
 */
package com.mirevex.gallery.ui.screens.admin

import android.content.Context

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.mirevex.gallery.R

/**
 * Supporting text of the tracking number field: the validation error if any, else the carrier's format hint.
 */
internal class TrackingNumberSupportingText(
    private val context: Context,
    private val uiState: State<AdminSalesUiState>,
) {
    @Composable
    operator fun invoke() {
        val hintText = uiState.value.trackingNumberError
            ?: stringResource(R.string.ship_dialog_tracking_hint,
                uiState.value.selectedCarrier.formatHint(context))
        // Checks the same nullable field as the hint, so the text and its colour always agree.
        val textColor = if (uiState.value.trackingNumberError != null)
            MaterialTheme.colorScheme.error
        else
            MaterialTheme.colorScheme.onSurfaceVariant
        Text(
            hintText,
            color = textColor,
        )
    }
}
