/*
 * Click action asking the view model to remove the held artwork's id from the cart.
 */
package com.mirevex.gallery.ui.screens.cart

import com.mirevex.gallery.data.model.Artwork

internal class RemoveFromCartAction(private val viewModel: CartViewModel, private val artwork: Artwork) :
  Function0<Unit> {
  override fun invoke() {
    this.viewModel.removeFromCart(this.artwork.id)
  }
}
