/*
 * Delivery progress of a sale, serialized as snake_case strings such as not_shipped.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ShippingStatus {
    @SerialName("not_shipped") NOT_SHIPPED,
    @SerialName("shipped") SHIPPED,
    @SerialName("delivered") DELIVERED
}
