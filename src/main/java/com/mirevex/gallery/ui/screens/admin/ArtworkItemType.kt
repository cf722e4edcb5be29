/*
 * Reads the item at index, so a bad index still throws, then returns null for every row.
 */
package com.mirevex.gallery.ui.screens.admin

/**
 * 預設 contentType：不區分類型，一律回傳 null。
 */
internal class ArtworkItemType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
