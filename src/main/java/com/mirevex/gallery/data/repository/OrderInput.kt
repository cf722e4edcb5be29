package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Everything needed to create an order. [address] is the joined shipping address; [line1] the
 * street and [line2] the floor/apartment. Sent as the create-order body with snake_case keys.
 */
@Serializable
data class OrderInput(
    @SerialName("customer_name") val customerName: String,
    @SerialName("customer_email") val customerEmail: String,
    @SerialName("customer_phone") val customerPhone: String,
    val items: List<OrderItem>,
    @SerialName("shipping_cost") val shippingCost: Double,
    val currency: String,
    @SerialName("shipping_zone") val shippingZone: String,
    @SerialName("shipping_address") val address: String,
    @SerialName("address") val line1: String,
    @SerialName("floor_apt") val line2: String,
    val city: String,
    val state: String,
    @SerialName("postal_code") val postalCode: String,
    val country: String,
    @SerialName("country_iso") val countryIso: String,
    @SerialName("coupon_code") val couponCode: String? = null,
    @SerialName("stripe_payment_id") val stripePaymentId: String = "",
)
