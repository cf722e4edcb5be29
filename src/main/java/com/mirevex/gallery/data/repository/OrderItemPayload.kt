package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys as written; defaulted fields may be absent.
 */
@Serializable
data class OrderItemPayload(
    val title: String,
    val title_zh: String? = null,
    val price: Double,
    val image_url: String? = null,
)
