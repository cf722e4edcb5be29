/*
 * Adapts a per-group content-type function into an index-based lookup over a fixed list of groups.
 */
package com.mirevex.gallery.ui.screens.orders

import com.mirevex.gallery.data.model.OrderGroup

internal class OrdersListContentTypeAt(
    private val contentType: (OrderGroup) -> Any?,
    private val items: List<OrderGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
