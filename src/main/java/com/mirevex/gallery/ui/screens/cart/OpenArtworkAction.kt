/*
 * Click action that passes the held artwork's id to onArtworkClick when invoked.
 */
package com.mirevex.gallery.ui.screens.cart

import com.mirevex.gallery.data.model.Artwork

internal class OpenArtworkAction(private val onArtworkClick: (String) -> Unit, private val artwork: Artwork) :
  Function0<Unit> {
  override fun invoke() {
    this.onArtworkClick.invoke(this.artwork.id)
  }
}
