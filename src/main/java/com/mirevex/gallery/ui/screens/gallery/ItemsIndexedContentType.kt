package com.mirevex.gallery.ui.screens.gallery

import com.mirevex.gallery.data.model.Artwork

/**
 * Returns null for every index, so no item gets a distinct content type.
 */
class ItemsIndexedContentType(
    private val items: List<Artwork>,
) : Function1<Int, Any?> {

    // No content type is set for grid items
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside items.
        items[index]
        return null
    }
}
