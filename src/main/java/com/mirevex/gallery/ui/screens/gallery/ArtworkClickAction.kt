package com.mirevex.gallery.ui.screens.gallery

import com.mirevex.gallery.data.model.Artwork

/**
 * 艺术品点击动作类
 * 参数：
 * - onArtworkClick: 艺术品点击回调, (String) -> Unit
 * - artwork: 当前艺术品数据, Artwork
 * 功能：
 * - 处理艺术品点击事件
 */
internal class ArtworkClickAction(
    private val onArtworkClick: (String) -> Unit,
    private val artwork: Artwork
) : () -> Unit {
    /**
     * Sends only the id, taken from the artwork captured at construction.
     */
    override fun invoke() {
        onArtworkClick(artwork.id)
    }
}
