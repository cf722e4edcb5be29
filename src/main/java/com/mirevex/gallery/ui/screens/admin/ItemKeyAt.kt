package com.mirevex.gallery.ui.screens.admin

/**
 * Maps an index to the key of the item at that position, for index-based LazyList APIs.
 */
class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
