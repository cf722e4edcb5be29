/*
 * A callable object that forwards the captured artwork's id to the edit callback each time it is
 * invoked.
 */
package com.mirevex.gallery.ui.screens.admin

import com.mirevex.gallery.data.model.Artwork

/**
 * 管理作品列表中編輯動作：依目前作品 id 開啟編輯畫面。
 */
// region --- Artwork 編輯與移動動作 ---
internal class EditArtworkClick(
    private val onEditArtworkClick: (String) -> Unit,
    private val artwork: Artwork
) : () -> Unit {
    override fun invoke() {
        onEditArtworkClick(artwork.id)
    }
}
// endregion
