package com.mirevex.gallery.ui.screens.gallery

import com.mirevex.gallery.data.model.Artwork

/** Key of the artwork at a given index of the grid. */
class ItemsIndexedKey(
    private val key: (Int, Artwork) -> Any,
    private val items: List<Artwork>,
) : Function1<Int, Any> {

    /**
     * An index outside items throws; the key lambda receives both index and artwork.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
