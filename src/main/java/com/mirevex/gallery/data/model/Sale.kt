/*
 * Sale holds one sold artwork line as decoded with kotlinx.serialization from snake_case keys,
 * plus a derived per-item total. toDisplayString gives an English or Chinese label for a
 * ShippingZone. toOrderGroups buckets a list of sales by order and folds each bucket into an
 * OrderGroup. Each group gets summed money, one aggregate payment status, one aggregate shipping
 * status and flags for which bulk actions apply. The groups are returned newest first.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults (id, artworkId, artistId, amount, currency, paymentIntentId) must appear
 * in the input or decoding fails; an absent shipping_zone becomes TAIWAN, while an explicit null
 * stays null.
 */
@Serializable
data class Sale(
    val id: String,
    @SerialName("artwork_id")
    val artworkId: String,
    @SerialName("artist_id")
    val artistId: String,
    val amount: Double,
    @SerialName("shipping_cost")
    val shippingCost: Double = 0.0,
    @SerialName("shipping_zone")
    val shippingZone: ShippingZone? = ShippingZone.TAIWAN,
    @SerialName("discount_amount")
    val discountAmount: Double = 0.0,
    @SerialName("coupon_code")
    val couponCode: String? = null,
    @SerialName("tracking_number")
    val trackingNumber: String? = null,
    @SerialName("tracking_carrier")
    val trackingCarrier: String? = null,
    @SerialName("shipping_status")
    val shippingStatus: ShippingStatus = ShippingStatus.NOT_SHIPPED,
    @SerialName("refund_requested")
    val refundRequested: Boolean = false,
    val currency: String,
    @SerialName("payment_intent_id")
    val paymentIntentId: String,
    val status: SaleStatus = SaleStatus.COMPLETED,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("customer_email")
    val customerEmail: String? = null,
    @SerialName("customer_name")
    val customerName: String? = null,
    @SerialName("customer_phone")
    val customerPhone: String? = null,
    @SerialName("shipping_address")
    val shippingAddress: String? = null,
    @SerialName("artwork_title")
    val artworkTitle: String? = null,
    @SerialName("order_id")
    val orderId: String? = null,
    val address: String? = null,
    @SerialName("floor_apt") val floorApt: String? = null,
    val city: String? = null,
    val state: String? = null,
    @SerialName("postal_code") val postalCode: String? = null,
    val country: String? = null,
    @SerialName("country_iso") val countryIso: String? = null,
    @SerialName("stripe_payment_id") val stripePaymentId: String? = null,
) {
    // Not clamped at zero: amount 1000, shippingCost 800 and discountAmount 100 give 1700, and a
    // discount larger than the other two together gives a negative total.
    val totalAmount: Double
        get() = amount + shippingCost - discountAmount
}

// Extension for Display String
fun ShippingZone.toDisplayString(isZh: Boolean = false): String {
    // The when is an expression covering every zone, so a new ShippingZone value will not compile
    // until it gets a label here.
    return when (this) {
        ShippingZone.TAIWAN -> if (isZh) "台灣" else "Taiwan"
        ShippingZone.ASIA -> if (isZh) "亞洲" else "Asia"
        ShippingZone.WORLD -> if (isZh) "其他地區" else "Rest of World"
    }
}

// Grouping logic for orders
fun List<Sale>.toOrderGroups(): List<OrderGroup> {
    // A sale with no orderId is keyed by its own id, so it becomes a one-item group; the money
    // sums below cover every item in a group, refunded ones included.
    return this.groupBy { it.orderId ?: "single:${it.id}" }
        .map { (_, items) ->
            val first = items.first()
            // Refunded items are left out of the shipping aggregate and of the canMark flags. Each
            // flag needs at least one remaining item, with every one of them in the matching
            // state.
            val activeItems = items.filter { it.status != SaleStatus.REFUNDED }
            val statuses = items.map { it.status }.toSet()
            
            // Status priority: single status wins; if any pending -> pending; if any failed -> failed; else refunded/completed
            val overallStatus = when {
                // Mixed sets fall through the checks below: {COMPLETED, REFUNDED} gives COMPLETED,
                // and {PENDING, FAILED} gives PENDING.
                statuses.size == 1 -> statuses.first()
                SaleStatus.PENDING in statuses -> SaleStatus.PENDING
                SaleStatus.FAILED in statuses -> SaleStatus.FAILED
                statuses == setOf(SaleStatus.REFUNDED) -> SaleStatus.REFUNDED
                else -> SaleStatus.COMPLETED
            }
            
            // Example: active items SHIPPED and DELIVERED are neither all delivered nor all
            // shipped, and none is unshipped, so the group reads SHIPPED; any unshipped active
            // item makes it NOT_SHIPPED.
            val overallShipping = when {
                // An order whose items are all refunded reports NOT_SHIPPED.
                activeItems.isEmpty() -> ShippingStatus.NOT_SHIPPED
                activeItems.all { it.shippingStatus == ShippingStatus.DELIVERED } -> ShippingStatus.DELIVERED
                activeItems.all { it.shippingStatus == ShippingStatus.SHIPPED } -> ShippingStatus.SHIPPED
                activeItems.any { it.shippingStatus == ShippingStatus.NOT_SHIPPED } -> ShippingStatus.NOT_SHIPPED
                else -> ShippingStatus.SHIPPED
            }
            
            // Customer fields, createdAt and currency come from the first item in input order, not
            // the earliest. createdAt strings compare as text: nulls sort first within items and
            // last among groups (a missing createdAt becomes ""). A refund request only counts on
            // a completed item.
            OrderGroup(
                orderId = first.orderId,
                sales = items.sortedBy { it.createdAt },
                customerName = first.customerName.orEmpty(),
                customerEmail = first.customerEmail.orEmpty(),
                customerPhone = first.customerPhone.orEmpty(),
                createdAt = first.createdAt.orEmpty(),
                currency = first.currency,
                totalAmount = items.sumOf { it.totalAmount },
                shippingCost = items.sumOf { it.shippingCost },
                discountAmount = items.sumOf { it.discountAmount },
                couponCode = items.firstNotNullOfOrNull { it.couponCode.takeIf { c -> !c.isNullOrBlank() } },
                aggregateStatus = overallStatus,
                aggregateShippingStatus = overallShipping,
                anyRefundRequested = items.any { it.refundRequested && it.status == SaleStatus.COMPLETED },
                canMarkPaid = activeItems.isNotEmpty() && activeItems.all { it.status == SaleStatus.PENDING },
                canMarkShipped = activeItems.isNotEmpty() && activeItems.all { it.status == SaleStatus.COMPLETED && it.shippingStatus == ShippingStatus.NOT_SHIPPED },
                canMarkDelivered = activeItems.isNotEmpty() && activeItems.all { it.status == SaleStatus.COMPLETED && it.shippingStatus == ShippingStatus.SHIPPED },
                trackingNumber = items.firstNotNullOfOrNull { it.trackingNumber.takeIf { t -> !t.isNullOrBlank() } },
                trackingCarrier = items.firstNotNullOfOrNull { it.trackingCarrier.takeIf { c -> !c.isNullOrBlank() } }
            )
        }.sortedByDescending { it.createdAt }
}
