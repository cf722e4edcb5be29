/*
 * Renders one order group as a card and runs its refund request. The card's status line, address,
 * tracking link and refund area are derived from the group's aggregate fields and its sales. A
 * dialog collects a free-text reason and hands it with the group to
 * MyOrdersViewModel.requestRefund. Whether a refund shows as requested afterwards depends only on
 * the group passed in.
 */
package com.mirevex.gallery.ui.screens.orders

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.model.OrderGroup
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.model.ShippingStatus
import com.mirevex.gallery.ui.components.formatPrice
import com.mirevex.gallery.ui.screens.checkout.PriceLine

/**
 * A customer's order: its pieces, total, shipping state with the tracking link, and the refund
 * request (through the screen's [MyOrdersViewModel]).
 */
@Composable
internal fun OrderGroupCard(group: OrderGroup, viewModel: MyOrdersViewModel = hiltViewModel()) {
    // Used to open the carrier's tracking page.
    val context = LocalContext.current
    // Plain remember, so an open dialog closes if the card leaves composition, for example by
    // scrolling out of the list.
    var showRefundDialog by remember { mutableStateOf(false) }
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // take(10) keeps the first ten characters, which for an ISO-style timestamp is its
            // yyyy-MM-dd part; shorter strings are shown whole.
            Text(group.createdAt.take(10), style = MaterialTheme.typography.labelMedium)
            // A sale without a title shows a generic fallback string.
            group.sales.forEach { sale ->
                PriceLine(
                    sale.artworkTitle ?: stringResource(R.string.shipping_artwork_fallback_title),
                    formatPrice(sale.amount, sale.currency),
                )
            }
            PriceLine(stringResource(R.string.checkout_total), formatPrice(group.totalAmount, group.currency), highlighted = true)
            // Checks run in order. PENDING payment wins over any shipping state, then DELIVERED,
            // then SHIPPED, and anything else reads as preparing.
            val status = when {
                group.aggregateStatus == SaleStatus.PENDING -> stringResource(R.string.checkout_pending_title)
                group.aggregateShippingStatus == ShippingStatus.DELIVERED -> stringResource(R.string.orders_status_delivered)
                group.aggregateShippingStatus == ShippingStatus.SHIPPED -> stringResource(R.string.orders_status_shipped)
                else -> stringResource(R.string.orders_status_preparing)
            }
            Text(status, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
            // Takes the first non-blank address among the sales; nothing is shown when all of them
            // are null or blank.
            group.sales.firstNotNullOfOrNull { it.shippingAddress?.takeIf(String::isNotBlank) }?.let {
                Text(stringResource(R.string.orders_shipping_to, it), style = MaterialTheme.typography.bodySmall)
            }
            val tracking = group.trackingNumber
            // The label is the carrier followed by the number, trimmed so that a null carrier
            // leaves just the number.
            if (tracking != null) {
                Text(
                    "${group.trackingCarrier.orEmpty()} $tracking".trim(),
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        // The carrier passed to trackingUrlFor may be null; the resulting URL is
                        // opened with ACTION_VIEW.
                        val url = Carrier.trackingUrlFor(group.trackingCarrier, tracking)
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    },
                )
            }
            // A refund already requested replaces the button. The button is offered only for
            // COMPLETED groups, so other statuses show neither.
            if (group.anyRefundRequested) {
                Text(stringResource(R.string.orders_refund_requested), color = MaterialTheme.colorScheme.error)
            } else if (group.aggregateStatus == SaleStatus.COMPLETED) {
                TextButton(onClick = { showRefundDialog = true }) { Text(stringResource(R.string.orders_request_refund)) }
            }
        }
    }
    if (showRefundDialog) {
        // reason is remembered inside the if, so it starts empty each time the dialog opens.
        var reason by remember { mutableStateOf("") }
        // Confirm stays disabled until the reason has non-blank text. Confirming calls
        // requestRefund and closes the dialog at once, without waiting for a result.
        AlertDialog(
            onDismissRequest = { showRefundDialog = false },
            title = { Text(stringResource(R.string.orders_refund_dialog_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.orders_refund_reason_prompt))
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        label = { Text(stringResource(R.string.orders_refund_reason_label)) },
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.requestRefund(group, reason)
                        showRefundDialog = false
                    },
                    enabled = reason.isNotBlank(),
                ) { Text(stringResource(R.string.submit)) }
            },
            dismissButton = { TextButton(onClick = { showRefundDialog = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
