/*
 * Renders one cart row of a lazy list: it reads the artwork at index, formats its fields and
 * builds remembered remove and open actions, then passes all of them to CartItemRow.
 */
package com.mirevex.gallery.ui.screens.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.ui.components.formatPrice

class CartItemContent(
  private val items: List<Artwork>,
  private val viewModel: CartViewModel,
  private val onArtworkClick: Function1<String, Unit>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must lie within items, or this throws.
    val artwork: Artwork = this.items[index]
    val imageUrl: String = artwork.imageUrl
    val title: String = artwork.title
    val technique: String? = artwork.technique
    val priceText: String = formatPrice(artwork.price, artwork.currency)
    // Only SOLD marks the row as sold; any other status gives false.
    val isSold: Boolean = artwork.status == ArtworkStatus.SOLD
    // Reuse the remembered click actions unless their inputs changed.
    val onRemoveClick: () -> Unit = remember(this.viewModel, artwork) { RemoveFromCartAction(this.viewModel, artwork) }
    // Keyed on the callback too, so a new onArtworkClick from the caller yields a fresh action.
    val onCardClick: () -> Unit = remember(this.onArtworkClick, artwork) { OpenArtworkAction(this.onArtworkClick, artwork) }
    CartItemRow(
      imageUrl,
      title,
      technique,
      priceText,
      isSold,
      onRemoveClick,
      onCardClick,
    )
  }
}
