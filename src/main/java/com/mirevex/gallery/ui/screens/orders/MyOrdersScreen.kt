/*
 * Shows a customer's orders once they prove they own an email address. The screen renders
 * whichever OrdersStep the view model holds. ENTER_EMAIL sends a code, ENTER_CODE verifies it, and
 * AUTHORIZED lists order groups. Every button calls a view-model method, and the screen never
 * changes the step itself. One-off messages arrive in the toast field, are shown as snackbars and
 * are then cleared.
 */
package com.mirevex.gallery.ui.screens.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.components.EmptyState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyOrdersScreen(
    navigateBack: () -> Unit,
    viewModel: MyOrdersViewModel = hiltViewModel(),
) {
    // The holder is passed on to the sign-out action; s is the snapshot used for this composition.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val s = uiStateHolder.value
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the toast text, so a new message restarts the effect. showSnackbar suspends until
    // the snackbar is dismissed or times out, and only then is the toast cleared. Posting the same
    // text again while it is still set does not retrigger the effect.
    LaunchedEffect(s.toast) {
        // A null toast, including the one left right after clearToast, ends the effect without
        // showing anything.
        val message = s.toast ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearToast()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.orders_title)) },
                navigationIcon = { MyOrdersBackButton(navigateBack) },
                actions = { MyOrdersSignOutButton(viewModel, uiStateHolder) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val formModifier = Modifier.fillMaxSize().padding(padding).padding(24.dp)
        when (s.step) {
            OrdersStep.ENTER_EMAIL -> Column(formModifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.orders_email_hint))
                // supportingText is null when there is no error, so no helper line is reserved.
                OutlinedTextField(
                    value = s.emailQuery,
                    onValueChange = viewModel::updateEmail,
                    placeholder = { Text(stringResource(R.string.orders_email_placeholder)) },
                    isError = s.emailError != null,
                    supportingText = s.emailError?.let { { Text(it) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Disabled while sendingCode is true, so repeated taps do not send several code
                // requests.
                Button(onClick = viewModel::sendCode, enabled = !s.sendingCode, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.orders_send_code))
                }
            }
            OrdersStep.ENTER_CODE -> Column(formModifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.orders_code_sent_to, s.emailQuery.trim().lowercase()))
                // NumberPassword shows a digit keyboard and masks the entered code.
                OutlinedTextField(
                    value = s.codeInput,
                    onValueChange = viewModel::updateCode,
                    label = { Text(stringResource(R.string.orders_enter_code)) },
                    isError = s.codeError != null,
                    supportingText = s.codeError?.let { { Text(it) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = viewModel::verifyCode, enabled = !s.verifying, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.orders_verify))
                }
                // Resend shares the sendingCode flag with the first send, so both are blocked
                // while a request is pending.
                TextButton(onClick = viewModel::resendCode, enabled = !s.sendingCode) { Text(stringResource(R.string.orders_resend_code)) }
                // The step change back to ENTER_EMAIL is left to goBackToEmail.
                TextButton(onClick = viewModel::goBackToEmail) { Text(stringResource(R.string.orders_change_email)) }
            }
            OrdersStep.AUTHORIZED -> {
                val groups = s.orderGroups
                when {
                    // Example: a refresh with groups already listed skips the spinner and keeps
                    // the list.
                    s.loadingOrders && groups.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                    s.ordersError != null && groups.isEmpty() -> Column(
                        modifier = Modifier.fillMaxSize().padding(padding),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // ordersError is already a text message, not a resource id, and is shown
                        // in the error colour.
                        Text(s.ordersError, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = viewModel::refreshOrders) { Text(stringResource(R.string.retry)) }
                    }
                    groups.isEmpty() -> EmptyState(
                        icon = Icons.AutoMirrored.Filled.ReceiptLong,
                        title = stringResource(R.string.orders_empty),
                        modifier = Modifier.padding(padding),
                    )
                    else -> LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                        // Each group's groupKey is its item key, so keys must be unique. The item
                        // body comes from OrdersListItemContent(groups), invoked with the item
                        // scope and index.
                        items(
                            count = groups.size,
                            key = OrdersListKeyAt({ it.groupKey }, groups),
                            contentType = OrdersListContentTypeAt(OrdersListNullContentType, groups),
                        ) { index ->
                            OrdersListItemContent(groups)(this, index)
                        }
                    }
                }
            }
        }
    }
}
