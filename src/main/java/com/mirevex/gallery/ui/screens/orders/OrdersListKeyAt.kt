/*
 * Turns a per-group key function into an index-based key lookup over a fixed list of groups.
 */
package com.mirevex.gallery.ui.screens.orders

import com.mirevex.gallery.data.model.OrderGroup

internal class OrdersListKeyAt(
    private val key: (OrderGroup) -> Any,
    private val items: List<OrderGroup>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
