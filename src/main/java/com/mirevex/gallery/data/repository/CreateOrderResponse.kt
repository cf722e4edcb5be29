/*
 * Holds the decoded reply to an order-creation call; every field has a default, so missing keys
 * still decode.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResponse(
    val ok: Boolean = false,
    val order_id: String? = null,
    val subtotal: Double = 0.0,
    val shipping_cost: Double = 0.0,
    val discount: Double = 0.0,
    val total: Double = 0.0,
    val error: String? = null
)
