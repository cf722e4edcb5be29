/*
 * Discount kinds, serialized by kotlinx.serialization under the lowercase names "percentage" and
 * "fixed".
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DiscountType {
    @SerialName("percentage")
    PERCENTAGE,

    @SerialName("fixed")
    FIXED
}
