package com.mirevex.gallery.ui.screens.orders

/**
 * Always returns null, whatever the item is, so no item gets a key.
 */
internal object OrdersListNullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
