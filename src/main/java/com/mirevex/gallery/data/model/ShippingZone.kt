/*
 * Shipping destination region, serialized in lowercase; priced by ShippingCosts and labelled by
 * toDisplayString.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ShippingZone {
    @SerialName("taiwan") TAIWAN,
    @SerialName("asia") ASIA,
    @SerialName("world") WORLD
}
