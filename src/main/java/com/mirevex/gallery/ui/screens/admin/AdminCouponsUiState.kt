package com.mirevex.gallery.ui.screens.admin

import com.mirevex.gallery.data.model.Coupon
import com.mirevex.gallery.data.model.DiscountType

/**
 * Coupon list plus the add-coupon dialog's draft fields; numeric drafts stay raw text until
 * createCoupon parses them.
 */
data class AdminCouponsUiState(
    val coupons: List<Coupon> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val showAddDialog: Boolean = false,
    val newCode: String = "",
    val newDescription: String = "",
    val newDiscountType: DiscountType = DiscountType.PERCENTAGE,
    val newDiscountValue: String = "",
    val newMinPurchase: String = "",
    val newMaxUses: String = "",
    val isSaving: Boolean = false,
    val successMessage: String? = null,
    val pendingDeleteCouponId: String? = null
)
