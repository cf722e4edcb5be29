/*
 * Adapts an (index, item) key function into an index-only one by looking up the item at that
 * index.
 */
package com.mirevex.gallery.ui.screens.admin

/**
 * 依索引取出項目，交給 key 函式產生 item key。
 */
internal class ArtworkItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
