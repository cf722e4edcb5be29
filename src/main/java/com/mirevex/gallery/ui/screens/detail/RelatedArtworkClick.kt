/*
 * A no-argument click handler that passes the id of one related artwork to onArtworkClick.
 */
package com.mirevex.gallery.ui.screens.detail

import com.mirevex.gallery.data.model.Artwork

internal class RelatedArtworkClick(
    private val onArtworkClick: (String) -> Unit,
    private val related: Artwork
) : Function0<Unit> {
    override operator fun invoke() = onArtworkClick(related.id)
}
