package com.mirevex.gallery.ui.screens.orders

/**
 * Always returns null, whatever the item is, so every item shares one content type.
 */
internal object OrdersListNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
