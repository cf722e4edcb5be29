package com.mirevex.gallery.ui.screens.admin

// Default content type for list items: always null
object AdminCustomersNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
