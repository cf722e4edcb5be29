/*
 * Holds the admin sales screen's state: the sales and order groups, total revenue, load and action
 * errors, the chosen filter, and the fields for the ship and pay dialogs. The list shown on screen
 * is derived from orderGroups and filter each time it is read.
 */
package com.mirevex.gallery.ui.screens.admin

import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.model.OrderGroup
import com.mirevex.gallery.data.model.Sale
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.model.ShippingStatus

data class AdminSalesUiState(
    val sales: List<Sale> = emptyList(),
    val orderGroups: List<OrderGroup> = emptyList(),
    val totalRevenue: Double = 0.0,
    val isLoading: Boolean = false,
    val loadError: String? = null,
    val filter: SalesFilter = SalesFilter.ALL,
    val actionError: String? = null,
    // 出貨 Dialog
    val shipDialogOrderKey: String? = null,
    val trackingNumberInput: String = "",
    val selectedCarrier: Carrier = Carrier.CHUNGHWA_POST,
    val trackingNumberError: String? = null,
    val isMarkingShipped: Boolean = false,
    // 付款 Dialog
    val payDialogOrderKey: String? = null,
    val isMarkingPaid: Boolean = false
) {
    /**
     * A getter, not a stored field, so every copy() with a new filter or new groups gives a
     * matching list.
     */
    val filteredOrderGroups: List<OrderGroup>
        get() = when (filter) {
            SalesFilter.ALL -> orderGroups
            SalesFilter.COMPLETED -> orderGroups.filter { it.aggregateStatus == SaleStatus.COMPLETED }
            SalesFilter.PENDING -> orderGroups.filter { it.aggregateStatus == SaleStatus.PENDING }
            // A group must have COMPLETED sale status and NOT_SHIPPED shipping status; an
            // unshipped PENDING group is left out.
            SalesFilter.NOT_SHIPPED -> orderGroups.filter {
                it.aggregateStatus == SaleStatus.COMPLETED &&
                    it.aggregateShippingStatus == ShippingStatus.NOT_SHIPPED
            }
        }
}
