/*
 * Turns a per-artwork content-type function into one that takes an index into artworkSeries; the
 * index must be within the list.
 */
package com.mirevex.gallery.ui.screens.detail

import com.mirevex.gallery.data.model.Artwork

internal class ItemContentTypeLambda(
    private val contentType: Function1<Artwork, Unit?>,
    private val artworkSeries: List<Artwork>
) : Function1<Int, Unit?> {
    override operator fun invoke(index: Int) = contentType(artworkSeries.get(index))
}
