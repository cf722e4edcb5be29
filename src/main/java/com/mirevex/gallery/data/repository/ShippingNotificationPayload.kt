package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class ShippingNotificationPayload(
    val order_id: String,
    val customer_name: String,
    val customer_email: String,
    val carrier: String,
    val tracking_number: String,
    val tracking_url: String,
    val items: List<ShippedItemPayload>,
    val shipped_at: String,
)
