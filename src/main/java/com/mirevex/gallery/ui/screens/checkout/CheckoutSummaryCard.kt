/*
 * Lays out the order summary as price rows. The subtotal, discount and total come from the view
 * model, while the shipping zone, shipping cost and coupon come from the UI state. Every amount is
 * formatted in the model's displayCurrency. The discount row appears only when a coupon is
 * applied, and a divider separates the breakdown from the highlighted total.
 */
package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ShippingZone
import com.mirevex.gallery.ui.components.formatPrice

/**
 * Order-summary card content — Subtotal / Shipping / Discount / Total rows.
 */
@Composable
internal fun ColumnScope.CheckoutSummaryCard(
    model: CheckoutViewModel,
    artworks: List<Artwork>,
    uiState: State<CheckoutUiState>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // Read once per composition so every row is formatted in the same currency.
        val displayCurrency = model.displayCurrency
        // The item count is the size of the artworks list, so three artworks give "Subtotal (3
        // items)".
        PriceLine(
            label = "Subtotal (${artworks.size} items)",
            value = model.subtotal.formatPrice(displayCurrency),
        )
        // Shipping within Taiwan shows an "included" label instead of a price
        val shippingLabel = if (uiState.value.selectedZone == ShippingZone.TAIWAN) {
            // For TAIWAN the shippingCost value is never shown, whatever amount it holds.
            stringResource(R.string.checkout_shipping_included)
        } else {
            uiState.value.shippingCost.formatPrice(displayCurrency)
        }
        PriceLine(
            label = "Shipping",
            value = shippingLabel,
        )
        // With a null coupon there is no Discount row. The minus sign is prepended as text to the
        // formatted discountAmount.
        uiState.value.appliedCoupon?.let { coupon ->
            PriceLine(
                label = "Discount (${coupon.code})",
                value = "-${model.discountAmount.formatPrice(displayCurrency)}",
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 12.dp),
        )
        // The total is model.totalAmount as given; this card does not sum the rows it shows.
        PriceLine(
            label = "Total",
            value = model.totalAmount.formatPrice(displayCurrency),
            highlighted = true,
        )
    }
}
