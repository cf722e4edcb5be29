/*
 * Adapts a per-item content-type function into a lookup by index over the given list.
 */
package com.mirevex.gallery.ui.screens.admin

class AdminCustomersContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
