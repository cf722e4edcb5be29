package com.mirevex.gallery.ui.screens.cart

// Maps a list index to the key of the item at that index.
class CartItemKeyLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) :
  Function1<Int, Any> {
  /**
   * An index outside items throws; key gets the item, not the index.
   */
  public override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
