package com.mirevex.gallery.data.repository

/** An artwork included in an order. */
data class OrderItem(
    val artworkId: String,
)
