/*
 * Coupon pricing rules. isValid checks the active flag, usage cap, minimum purchase and time
 * window. calculateDiscount returns 0 unless that check passes.
 */
package com.mirevex.gallery.data.model

import java.time.Instant

import kotlin.ranges.coerceAtMost

fun Coupon.calculateDiscount(subtotal: Double): Double {
    if (!isValid(subtotal)) return 0.0

    return when (discountType) {
        DiscountType.PERCENTAGE -> subtotal * (discountValue / 100.0)
        // Fixed discounts are capped at the subtotal, so 500 off 300 gives 300. A percentage value
        // of 15 on 200 gives 30.
        DiscountType.FIXED -> discountValue.coerceAtMost(subtotal)
    }
}

fun Coupon.isValid(subtotal: Double = 0.0): Boolean {
    if (!isActive) return false

    if (maxUses > 0 && currentUses >= maxUses) return false

    if (minPurchase > 0 && subtotal < minPurchase) return false

    val now = Instant.now()

    // An unparsable date skips the bound rather than rejecting the coupon.
    if (validFrom.isNotBlank()) {
        try {
            val from = Instant.parse(validFrom)
            if (now.isBefore(from)) return false
        } catch (e: Exception) {
            // 粗略檢查
        }
    }

    if (validUntil.isNotBlank()) {
        try {
            val until = Instant.parse(validUntil)
            if (now.isAfter(until)) return false
        } catch (e: Exception) {
            // 粗略檢查
        }
    }

    return true
}

fun Coupon.getDiscountDisplay(): String {
    return when (discountType) {
        // toInt truncates, so 12.5 displays as 12%.
        DiscountType.PERCENTAGE -> "${discountValue.toInt()}%"
        DiscountType.FIXED -> "NT$${discountValue.toInt()}"
    }
}
