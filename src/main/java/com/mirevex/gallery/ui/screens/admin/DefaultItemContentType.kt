package com.mirevex.gallery.ui.screens.admin

/**
 * Default contentType lambda that yields null for every item.
 */
object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Null for every item puts all items under one content type, so any item's composition may be
     * reused for any other.
     */
    override fun invoke(value: Any?): Any? = null
}
