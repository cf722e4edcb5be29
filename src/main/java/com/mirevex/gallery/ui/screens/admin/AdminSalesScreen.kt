/*
 * Collects the sales view model's state as a State object and passes that object itself to the
 * filter chips, the ship dialog and its supporting text. The header shows revenue and the count of
 * all order groups. A chip row for every SalesFilter entry sits above a body that picks one of:
 * spinner, load error with retry, empty text, or a keyed list of the filtered groups. The pay and
 * ship dialogs open when their order key is set and look the group up by groupKey. Action errors
 * go to a snackbar and are then cleared through clearToast.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.model.OrderGroup
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.model.ShippingStatus
import com.mirevex.gallery.ui.components.formatPrice
import com.mirevex.gallery.ui.theme.GrayText
import com.mirevex.gallery.ui.theme.gold

/** Orders grouped by order id, filtered by the chips, with the pay, ship and delivered actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminSalesScreen(
    navigateBack: () -> Unit,
    viewModel: AdminSalesViewModel = hiltViewModel(),
) {
    // Keeps the State rather than a delegated value so it can be passed down. Helpers that receive
    // it read .value themselves.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val snackbarHostState = remember { SnackbarHostState() }
    // Clearing after the snackbar ends resets the key to null, so an identical error later shows
    // again.
    LaunchedEffect(state.actionError) {
        state.actionError?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearToast()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_manage_sales)) },
                navigationIcon = { AdminBackButton(navigateBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                // Revenue is always formatted as TWD, while each card formats its own group's
                // currency.
                Text(
                    "${stringResource(R.string.admin_sales_revenue)}: ${formatPrice(state.totalRevenue, "TWD")}",
                    Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    color = gold,
                )
                // Counts every loaded group, not just the ones the selected filter shows.
                Text("${stringResource(R.string.admin_sales_total_orders)}: ${state.orderGroups.size}")
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip per SalesFilter entry, in declaration order.
                // SalesFilterChipItem(filter, viewModel, uiState) returns something that is then
                // invoked with this item's LazyItemScope.
                items(SalesFilter.entries) { filter -> SalesFilterChipItem(filter, viewModel, uiState)(this) }
            }
            val groups = state.filteredOrderGroups
            // Branch order matters. The spinner shows only while loading with no data, so a reload
            // keeps the old list on screen. A load error wins over the empty text. The empty text
            // also shows when groups exist but the filter matches none of them.
            when {
                state.isLoading && state.orderGroups.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = gold)
                    }
                // While a reload runs with data already loaded, a leftover loadError still takes
                // this branch instead of the list.
                state.loadError != null ->
                    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                        Text(state.loadError, color = MaterialTheme.colorScheme.error)
                        // Retry calls loadSales again.
                        TextButton(onClick = { viewModel.loadSales() }) { Text(stringResource(R.string.retry)) }
                    }
                groups.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // The same text covers having no sales at all and having a filter that
                        // matches nothing.
                        Text(stringResource(R.string.admin_sales_no_sales), color = GrayText)
                    }
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Built once per list content, then called with the item scope and the index
                    // for each row.
                    val content = OrderGroupItemContent(groups, viewModel)
                    // Each row is keyed by the group's groupKey, so row state follows the order
                    // when filtering reorders or removes rows. LazyColumn throws on duplicate
                    // keys, so groupKey must be unique within groups.
                    items(
                        count = groups.size,
                        key = ItemKeyAt(OrderGroup::groupKey, groups),
                        contentType = ItemContentTypeAt(DefaultItemContentType, groups),
                    ) { index -> content(this, index) }
                }
            }
        }
    }
    // find returns null if the key matches no loaded group. The dialog then still shows its title
    // and body, just without the customer and amount line.
    state.payDialogOrderKey?.let { key -> PayDialog(state.orderGroups.find { it.groupKey == key }, state, viewModel) }
    // The ship dialog gets the State object, not a snapshot, because it hands it on to the
    // tracking-number helper.
    state.shipDialogOrderKey?.let { key -> ShipDialog(state.orderGroups.find { it.groupKey == key }, uiState, viewModel) }
}

/**
 * Outside taps and Cancel both call dismissPayDialog. confirmMarkPaid takes no arguments, so the
 * order it acts on comes from the view model's own state.
 */
@Composable
private fun PayDialog(group: OrderGroup?, state: AdminSalesUiState, viewModel: AdminSalesViewModel) {
    AlertDialog(
        onDismissRequest = { viewModel.dismissPayDialog() },
        title = { Text(stringResource(R.string.pay_dialog_title)) },
        text = {
            Column {
                Text(stringResource(R.string.pay_dialog_body))
                // The customer and amount line appears only when the group was found.
                group?.let { Text("${it.customerName} · ${formatPrice(it.totalAmount, it.currency)}", color = GrayText) }
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.confirmMarkPaid() }, enabled = !state.isMarkingPaid) {
                Text(stringResource(R.string.pay_dialog_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.dismissPayDialog() }) { Text(stringResource(R.string.cancel)) }
        },
    )
}

@Composable
private fun ShipDialog(group: OrderGroup?, uiState: State<AdminSalesUiState>, viewModel: AdminSalesViewModel) {
    // This snapshot drives the radio selection, the error flag and the buttons. The State itself
    // goes to TrackingNumberSupportingText.
    val state = uiState.value
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { viewModel.dismissShipDialog() },
        title = { Text(stringResource(R.string.ship_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A missing group becomes an empty list, which selects the single-item body text.
                // Two sales in the group select the multi-item text.
                val sales = group?.sales.orEmpty()
                Text(stringResource(if (sales.size > 1) R.string.ship_dialog_body_multi else R.string.ship_dialog_body_single))
                Text(stringResource(R.string.ship_dialog_carrier_label), fontWeight = FontWeight.Bold)
                // One row per Carrier entry. The whole row is selectable, and the RadioButton gets
                // onClick = null so taps go to the row and select it with selectCarrier.
                Carrier.entries.forEach { carrier ->
                    Row(
                        Modifier.fillMaxWidth().selectable(
                            selected = state.selectedCarrier == carrier,
                            onClick = { viewModel.selectCarrier(carrier) },
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = state.selectedCarrier == carrier, onClick = null)
                        Column(Modifier.padding(start = 8.dp)) {
                            Text(carrier.displayName)
                            // The caption under each carrier comes from its isInternational flag:
                            // the international text when true, the Taiwan-only text otherwise.
                            Text(
                                stringResource(
                                    if (carrier.isInternational) R.string.ship_dialog_carrier_international
                                    else R.string.ship_dialog_carrier_taiwan_only
                                ),
                                style = MaterialTheme.typography.bodySmall,
                                color = GrayText,
                            )
                        }
                    }
                }
                // The number keyboard is only a layout hint and does not stop other characters.
                // The error state follows trackingNumberError, and the supporting line comes from
                // TrackingNumberSupportingText(context, uiState), which is invoked inside the
                // slot.
                OutlinedTextField(
                    value = state.trackingNumberInput,
                    onValueChange = { viewModel.updateTrackingNumber(it) },
                    label = { Text(stringResource(R.string.ship_dialog_tracking_label)) },
                    isError = state.trackingNumberError != null,
                    supportingText = { TrackingNumberSupportingText(context, uiState)() },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.confirmMarkShipped() }, enabled = !state.isMarkingShipped) {
                // The button is disabled while isMarkingShipped.
                Text(stringResource(R.string.ship_dialog_mark_button))
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.dismissShipDialog() }) { Text(stringResource(R.string.cancel)) }
        },
    )
}

/** One order: customer, items, total, status and the action its state allows. */
@Composable
internal fun OrderGroupCard(
    group: OrderGroup,
    onPayTap: () -> Unit,
    onShipTap: () -> Unit,
    onDelivered: () -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row {
                Text(group.customerName, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                Text(formatPrice(group.totalAmount, group.currency), color = gold, fontWeight = FontWeight.Bold)
            }
            // Keeps the first ten characters of createdAt. Shorter strings are shown whole.
            Text("${group.customerEmail} · ${group.createdAt.take(10)}", style = MaterialTheme.typography.bodySmall, color = GrayText)
            // One bullet per sale. A null artworkTitle falls back to a localised placeholder.
            group.sales.forEach { sale ->
                Text("• ${sale.artworkTitle ?: stringResource(R.string.shipping_artwork_fallback_title)}")
            }
            // Written as an exhaustive when over the enum with no else, so adding a SaleStatus
            // value fails to compile until it gets a label here. Pending and completed reuse the
            // filter chips' strings.
            val status = when (group.aggregateStatus) {
                SaleStatus.PENDING -> R.string.admin_sales_filter_pending
                SaleStatus.COMPLETED -> R.string.admin_sales_filter_completed
                SaleStatus.FAILED -> R.string.admin_sales_status_failed
                SaleStatus.REFUNDED -> R.string.admin_sales_status_refunded
            }
            // Also exhaustive over ShippingStatus, for the same reason.
            val shipping = when (group.aggregateShippingStatus) {
                ShippingStatus.NOT_SHIPPED -> R.string.admin_sales_status_not_shipped
                ShippingStatus.SHIPPED -> R.string.admin_sales_status_shipped
                ShippingStatus.DELIVERED -> R.string.admin_sales_status_delivered
            }
            Text("${stringResource(status)} · ${stringResource(shipping)}", style = MaterialTheme.typography.bodySmall)
            // Shown when any sale in the group has asked for a refund, whatever the aggregate
            // status is.
            if (group.anyRefundRequested) {
                Text(stringResource(R.string.admin_sales_refund_requested), color = MaterialTheme.colorScheme.error)
            }
            // Shown only when a tracking number exists. With a null carrier the text would be "
            // 123", and trim turns it into "123".
            group.trackingNumber?.let { Text("${group.trackingCarrier.orEmpty()} $it".trim(), style = MaterialTheme.typography.bodySmall) }
            // Each action is gated by its own group flag, so zero, one or several buttons can show
            // side by side.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val colors = ButtonDefaults.buttonColors(containerColor = gold)
                if (group.canMarkPaid) Button(onClick = onPayTap, colors = colors) { Text(stringResource(R.string.admin_sales_mark_paid)) }
                if (group.canMarkShipped) Button(onClick = onShipTap, colors = colors) { Text(stringResource(R.string.admin_sales_mark_shipped)) }
                // Delivered uses an outlined button, so it looks different from the gold pay and
                // ship buttons.
                if (group.canMarkDelivered) OutlinedButton(onClick = onDelivered) { Text(stringResource(R.string.admin_sales_mark_delivered)) }
            }
        }
    }
}
