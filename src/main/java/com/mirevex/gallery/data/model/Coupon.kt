/*
 * Serializable coupon record whose snake_case JSON keys map to camelCase properties. Every field
 * has a default, so missing keys decode to empty strings, zeros, PERCENTAGE or active.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Time bounds are ISO-8601 instant strings, and a blank string means no bound. A maxUses of 0
 * means unlimited uses.
 */
@Serializable
data class Coupon(
    val id: String = "",
    val code: String = "",
    val description: String = "",
    @SerialName("discount_type") val discountType: DiscountType = DiscountType.PERCENTAGE,
    @SerialName("discount_value") val discountValue: Double = 0.0,
    @SerialName("min_purchase") val minPurchase: Double = 0.0,
    @SerialName("max_uses") val maxUses: Int = 0,
    @SerialName("current_uses") val currentUses: Int = 0,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("valid_from") val validFrom: String = "",
    @SerialName("valid_until") val validUntil: String = "",
    @SerialName("created_at") val createdAt: String = ""
)
