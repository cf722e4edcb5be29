package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Insert/update body for the coupons table; blank dates are sent as null. */
@Serializable
data class CouponWrite(
    val code: String,
    val description: String,
    @SerialName("discount_type") val discountType: String,
    @SerialName("discount_value") val discountValue: Double,
    @SerialName("min_purchase") val minPurchase: Double,
    @SerialName("max_uses") val maxUses: Int,
    @SerialName("is_active") val isActive: Boolean,
    @SerialName("valid_from") val validFrom: String?,
    @SerialName("valid_until") val validUntil: String?,
)
