/*
 * Moves the captured index one slot later (for example 2 to 3), then persists, so the saved order
 * includes the move.
 */
package com.mirevex.gallery.ui.screens.admin

/**
 * 管理作品列表中將作品往下移一格，移動後呼叫 persistArtworkOrder() 保存新順序。
 */
internal class MoveDownAction(
    private val viewModel: AdminDashboardViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.moveArtwork(index, index + 1)
        viewModel.persistArtworkOrder()
    }
}
