package com.mirevex.gallery.ui.screens.cart

// Maps a list index to the content type of the item at that index.
class CartItemContentTypeLambda(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) :
  Function1<Int, Any?> {
  /**
   * An index outside items throws; contentType gets the item itself.
   */
  public override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
