package com.mirevex.gallery.ui.screens.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.ui.components.formatPrice

/**
 * Draws the cart row for one lazy-list index, wiring remove and open actions to that artwork.
 */
class CartItemContent(
  private val items: List<Artwork>,
  private val viewModel: CartViewModel,
  private val onArtworkClick: Function1<String, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  public override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    // Work out which arguments changed so the row can be skipped when nothing did.
    var dirty: Int = changed
    // Asks the composer about scope only when the caller left its change bits unset.
    if ((changed and 6) == 0) {
      dirty = dirty or (if (composer.changed(scope)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Skips only when scope and index are both known unchanged and the composer allows skipping.
    if ((dirty and 0x93) == 146) {
      if (composer.skipping) {
        composer.skipToGroupEnd()
        return
      }
    }
    if (isTraceInProgress()) {
      traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
    }
    // index must lie within items, or this throws before the row's group opens.
    val artwork: Artwork = this.items[index]
    composer.startReplaceGroup(-2055057136)
    val imageUrl: String = artwork.imageUrl
    val title: String = artwork.title
    val technique: String? = artwork.technique
    val priceText: String = formatPrice(artwork.price, artwork.currency)
    val isSold: Boolean = artwork.status == ArtworkStatus.SOLD
    // Reuse the remembered click actions unless their inputs changed.
    composer.startReplaceGroup(765004565)
    // A new viewModel or artwork instance rebuilds the action; otherwise the stored one is reused,
    // so the row gets the same click object.
    val removeChanged: Boolean = composer.changedInstance(this.viewModel) or composer.changedInstance(artwork)
    var removeAction: Any? = composer.rememberedValue()
    if (removeChanged || removeAction === Composer.Empty) {
      removeAction = RemoveFromCartAction(this.viewModel, artwork)
      composer.updateRememberedValue(removeAction)
    }
    val onRemoveClick: Function0<Unit> = removeAction as Function0<Unit>
    composer.endReplaceGroup()
    composer.startReplaceGroup(765007115)
    // onArtworkClick is compared with changed rather than changedInstance, unlike viewModel above.
    val openChanged: Boolean = composer.changed(this.onArtworkClick) or composer.changedInstance(artwork)
    var openAction: Any? = composer.rememberedValue()
    if (openChanged || openAction === Composer.Empty) {
      openAction = OpenArtworkAction(this.onArtworkClick, artwork)
      composer.updateRememberedValue(openAction)
    }
    val onCardClick: Function0<Unit> = openAction as Function0<Unit>
    composer.endReplaceGroup()
    CartItemRow(
      imageUrl,
      title,
      technique,
      priceText,
      isSold,
      onRemoveClick,
      onCardClick,
      composer,
      0,
      0,
    )
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
