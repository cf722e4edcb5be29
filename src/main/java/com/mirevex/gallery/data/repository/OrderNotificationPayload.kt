package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class used for order notification payload serialization.
 */

@Serializable
data class OrderNotificationPayload(
    @SerialName("order_id") val orderId: String,
    @SerialName("customer_name") val customerName: String,
    @SerialName("customer_email") val customerEmail: String,
    @SerialName("customer_phone") val customerPhone: String,
    @SerialName("shipping_address") val shippingAddress: String,
    @SerialName("address") val line1: String = "",
    @SerialName("floor_apt") val line2: String = "",
    val city: String = "",
    val state: String = "",
    @SerialName("postal_code") val postalCode: String = "",
    val country: String = "",
    @SerialName("country_iso") val countryIso: String = "",
    val items: List<OrderItemPayload>,
    val subtotal: Double,
    @SerialName("shipping_cost") val shippingCost: Double,
    @SerialName("discount") val discountAmount: Double,
    @SerialName("total") val totalAmount: Double,
    val currency: String,
    @SerialName("coupon_code") val couponCode: String? = null,
    val language: String = "zh",
    @SerialName("payment_method") val paymentMethod: String = "stripe",
)
