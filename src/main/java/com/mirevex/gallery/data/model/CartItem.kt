/*
 * One cart entry linking an artwork to a device, serialized with snake_case keys; every field
 * defaults to an empty string.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CartItem(
    val id: String = "",
    @SerialName("device_id") val deviceId: String = "",
    @SerialName("artwork_id") val artworkId: String = "",
    @SerialName("added_at") val addedAt: String = "",
)
