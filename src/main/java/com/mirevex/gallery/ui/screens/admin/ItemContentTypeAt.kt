/*
 * Turns a per-item contentType lambda into an index lookup over items.
 */
package com.mirevex.gallery.ui.screens.admin

class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
