/*
 * Records an artwork favorited on a device, optionally tied to a customer email.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are absent, yielding empty strings or null.
 */
@Serializable
data class UserFavorite(
    val id: String = "",
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("artwork_id") val artworkId: String = "",
    @SerialName("customer_email") val customerEmail: String? = null,
    @SerialName("created_at") val createdAt: String = ""
)
