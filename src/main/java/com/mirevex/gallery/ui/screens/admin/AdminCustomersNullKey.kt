package com.mirevex.gallery.ui.screens.admin

// Default content type for list items: always null
object AdminCustomersNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
