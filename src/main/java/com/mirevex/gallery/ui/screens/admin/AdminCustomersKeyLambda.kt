/*
 * Turns an item-key function into a key lookup by index over the list.
 */
package com.mirevex.gallery.ui.screens.admin

class AdminCustomersKeyLambda(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
