package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An artwork included in an order. */
@Serializable
data class OrderItem(
    @SerialName("artwork_id") val artworkId: String,
)
