/*
 * Holds one immutable snapshot of the admin dashboard: artwork and sale lists, revenue and sale
 * counts, monthly and per-category breakdowns, and loading and error flags.
 */
package com.mirevex.gallery.ui.screens.admin

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.Sale

/**
 * Every field has a default, so a no-argument instance is an empty, non-loading, error-free state;
 * since all fields are val, any change needs a new instance, for example via copy().
 */
data class AdminDashboardUiState(
    val artworks: List<Artwork> = emptyList(),
    val sales: List<Sale> = emptyList(),
    val totalRevenue: Double = 0.0,
    val totalSalesCount: Int = 0,
    val pendingSalesCount: Int = 0,
    val newSalesCount: Int = 0,
    val pendingRefundRequests: Int = 0,  // 退貨數
    val monthlySales: List<MonthlySales> = emptyList(),
    val categoryStats: List<CategoryStats> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
