/*
 * Returns null as the content type for every artwork and ignores its argument.
 */
package com.mirevex.gallery.ui.screens.detail

import com.mirevex.gallery.data.model.Artwork

internal object NullContentType : Function1<Artwork, Unit?> {
    override operator fun invoke(artwork: Artwork) = null
}
