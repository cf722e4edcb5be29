package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized with snake_case keys; defaulted fields may be absent.
 */
@Serializable
data class OrderItemPayload(
    val title: String,
    @SerialName("title_zh") val titleZh: String? = null,
    val price: Double,
    @SerialName("image_url") val imageUrl: String? = null,
)
