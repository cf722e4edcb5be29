/*
 * Turns a per-artwork key function into one that takes an index, passing artworkSeries at that
 * index to key.
 */
package com.mirevex.gallery.ui.screens.detail

import com.mirevex.gallery.data.model.Artwork

internal class ItemKeyLambda(
    private val key: Function1<Artwork, String>,
    private val artworkSeries: List<Artwork>
) : Function1<Int, String> {
    override operator fun invoke(index: Int) = key(artworkSeries.get(index))
}
