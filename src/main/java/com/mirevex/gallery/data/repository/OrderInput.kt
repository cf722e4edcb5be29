package com.mirevex.gallery.data.repository

/** Everything needed to create an order. */
data class OrderInput(
    val customerName: String,
    val customerEmail: String,
    val customerPhone: String,
    val items: List<OrderItem>,
    val shippingCost: Double,
    val currency: String,
    val shippingZone: String,
    val shippingAddress: String,
    val address: String,
    val floorApt: String,
    val city: String,
    val state: String,
    val postalCode: String,
    val country: String,
    val countryIso: String,
    val couponCode: String? = null,
    val stripePaymentId: String = "",
)
