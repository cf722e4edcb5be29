/*
 * Adds a sign-out text button to a row, shown only while the step is AUTHORIZED; a tap calls
 * signOut on the view model.
 */
package com.mirevex.gallery.ui.screens.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

@Composable
internal fun RowScope.MyOrdersSignOutButton(
    viewModel: MyOrdersViewModel,
    uiState: State<MyOrdersUiState>
) {
    // Only offered once the e-mail has been verified
    if (uiState.value.step == OrdersStep.AUTHORIZED) {
        // Remembered per view model, so the same lambda is reused across recompositions until the
        // view model changes.
        val onSignOut = remember(viewModel) { { viewModel.signOut() } }
        TextButton(
            onClick = onSignOut
        ) {
            Text(stringResource(R.string.orders_sign_out))
        }
    }
}
