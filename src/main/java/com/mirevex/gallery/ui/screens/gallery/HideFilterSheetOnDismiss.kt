/*
 * Does the same two steps as HideFilterSheetOnClose: it suspends while the sheet hides, then sets
 * the shown flag to false.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

/**
 * 隐藏过滤器底部表单关闭动作类
 * 参数：
 * - sheetState: 底部表单状态
 * - showFilterSheet: 底部表单是否显示的状态
 * 功能：
 * - 隐藏底部表单
 * - 更新过滤器表单的显示状态
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class HideFilterSheetOnDismiss(
    private val sheetState: SheetState,
    private val showFilterSheet: MutableState<Boolean>
) {
    /**
     * 关闭过滤器表单
     */
    suspend operator fun invoke() {
        sheetState.hide()
        // The flag is written only after hide() returns, so observers see false once the sheet is
        // hidden.
        showFilterSheet.value = false
    }
}
