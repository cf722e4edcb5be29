package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.mirevex.gallery.data.model.OrderGroup

/**
 * Item content of the order list: one card per order group with its pay, ship and delivered actions.
 */
class OrderGroupItemContent(
    private val items: List<OrderGroup>,
    private val viewModel: AdminSalesViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val group = items[index]
        // Each callback passes only group.groupKey, taken from the group shown at this index, to
        // the view model.
        OrderGroupCard(
            group      = group,
            onPayTap   = { viewModel.openPayDialog(group.groupKey) },
            onShipTap  = { viewModel.openShipDialog(group.groupKey) },
            onDelivered = { viewModel.markOrderDelivered(group.groupKey) },
        )
    }
}
