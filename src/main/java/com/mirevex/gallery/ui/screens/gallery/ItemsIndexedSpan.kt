/*
 * Turns a span function of index and artwork into one that takes only the grid index.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

import com.mirevex.gallery.data.model.Artwork

class ItemsIndexedSpan(
    private val span: (Int, Artwork) -> StaggeredGridItemSpan,
    private val items: List<Artwork>,
) : Function1<Int, StaggeredGridItemSpan> {

    /**
     * An index outside the list throws before span runs.
     */
    override fun invoke(index: Int): StaggeredGridItemSpan = span(index, items[index])
}
