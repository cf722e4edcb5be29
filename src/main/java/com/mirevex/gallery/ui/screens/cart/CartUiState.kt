/*
 * Cart screen state whose derived values are recomputed from artworks on each access.
 */
package com.mirevex.gallery.ui.screens.cart

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkStatus

data class CartUiState(
  val artworks: List<Artwork> = emptyList(),
  val isLoading: Boolean = false,
  val error: String? = null,
) {
  val availableArtworks: List<Artwork>
    get() = this.artworks.filter { it.status == ArtworkStatus.AVAILABLE }

  val soldArtworks: List<Artwork>
    get() = this.artworks.filter { it.status == ArtworkStatus.SOLD }

  val hasSoldItems: Boolean
    get() = this.soldArtworks.isNotEmpty()

  /**
   * Needs an available artwork and no sold ones: one AVAILABLE plus one SOLD gives false.
   */
  val canCheckout: Boolean
    get() = this.availableArtworks.isNotEmpty() && !this.hasSoldItems

  val subtotal: Double
    get() = this.availableArtworks.sumOf { it.price }

  /**
   * Taken from the first artwork, whatever its status; an empty cart gives TWD.
   */
  val currency: String
    get() = this.artworks.firstOrNull()?.currency ?: "TWD"
}
