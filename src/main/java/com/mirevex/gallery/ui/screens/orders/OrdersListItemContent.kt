/*
 * Renders the order group at a lazy-list index as an OrderGroupCard, reading from the list
 * captured at construction.
 */
package com.mirevex.gallery.ui.screens.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mirevex.gallery.data.model.OrderGroup

internal class OrdersListItemContent(
    private val items: List<OrderGroup>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        OrderGroupCard(group)
    }
}
