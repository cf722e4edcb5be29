package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Data class used for order notification payload serialization.
 */

@Serializable
data class OrderNotificationPayload(
    val order_id: String,
    val customer_name: String,
    val customer_email: String,
    val customer_phone: String,
    val shipping_address: String,
    val address: String = "",
    val floor_apt: String = "",
    val city: String = "",
    val state: String = "",
    val postal_code: String = "",
    val country: String = "",
    val country_iso: String = "",
    val items: List<OrderItemPayload>,
    val subtotal: Double,
    val shipping_cost: Double,
    val discount: Double,
    val total: Double,
    val currency: String,
    val coupon_code: String? = null,
    val language: String = "zh",
    val payment_method: String = "stripe",
)
