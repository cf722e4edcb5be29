package com.mirevex.gallery.ui.screens.gallery

import com.mirevex.gallery.data.model.Artwork

/**
 * 收藏夹切换动作类
 * 参数：
 * - viewModel: 图库视图模型, GalleryViewModel
 * - artwork: 当前艺术品数据, Artwork
 * 功能：
 * - 切换指定艺术品的收藏状态
 */
internal class ToggleFavoriteAction(
    private val viewModel: GalleryViewModel,
    private val artwork: Artwork
) : () -> Unit {
    /**
     * Toggles by id of the artwork captured when this action was built.
     */
    override fun invoke() {
        viewModel.toggleFavorite(artwork.id)
    }
}
