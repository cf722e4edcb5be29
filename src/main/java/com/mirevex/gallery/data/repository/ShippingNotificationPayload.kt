/*
 * Holds a shipped order's customer, carrier, tracking and item details as a kotlinx.serialization
 * payload whose snake_case JSON keys map onto camelCase properties.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Items keeps its own name as the JSON key, and the shipping time stays an unparsed string.
 */
@Serializable
data class ShippingNotificationPayload(
    @SerialName("order_id") val orderId: String,
    @SerialName("customer_name") val customerName: String,
    @SerialName("customer_email") val customerEmail: String,
    @SerialName("carrier") val carrierName: String,
    @SerialName("tracking_number") val trackingNumber: String,
    @SerialName("tracking_url") val trackingUrl: String,
    val items: List<ShippedItemPayload>,
    @SerialName("shipped_at") val shippedAtIso: String,
)
