/*
 * Content-type function that returns null for any item it is given.
 */
package com.mirevex.gallery.ui.screens.cart

object NoContentType : Function1<Any?, Void?> {
  public override fun invoke(value: Any?): Void? {
    return null
  }
}
