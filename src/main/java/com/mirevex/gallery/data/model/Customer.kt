package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the customers table. Every field has a default, so partial rows still decode.
 */
@Serializable
data class Customer(
    val id: String = "",
    val email: String = "",
    val name: String = "",
    val phone: String = "",
    @SerialName("shipping_address") val shippingAddress: String = "",
    val address: String = "",
    @SerialName("floor_apt") val floorApt: String = "",
    val city: String = "",
    val state: String = "",
    @SerialName("postal_code") val postalCode: String = "",
    val country: String = "",
    @SerialName("country_iso") val countryIso: String = "",
    @SerialName("total_purchases") val totalPurchases: Int = 0,
    @SerialName("total_spent") val totalSpent: Double = 0.0,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("last_purchase_at") val lastPurchaseAt: String? = null,
    val notes: String? = null,
)
