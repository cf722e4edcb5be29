package com.mirevex.gallery.data.model

/**
 * 訂單群組化：把共用 `order_id` 的多筆 Sale 包成一筆「訂單」。
 */
data class OrderGroup(
    val orderId: String?,
    val sales: List<Sale>,
    val customerName: String,
    val customerEmail: String,
    val customerPhone: String,
    val createdAt: String,
    val currency: String,
    val totalAmount: Double,
    val shippingCost: Double,
    val discountAmount: Double,
    val couponCode: String?,
    val aggregateStatus: SaleStatus,
    val aggregateShippingStatus: ShippingStatus,
    val anyRefundRequested: Boolean,
    val canMarkPaid: Boolean,
    val canMarkShipped: Boolean,
    val canMarkDelivered: Boolean,
    val trackingNumber: String?,
    val trackingCarrier: String?,
) {
    // 唯一鍵：order_id 為 null 時用第一筆 sale.id
    val groupKey: String get() = orderId ?: "single:${sales.first().id}"
}
