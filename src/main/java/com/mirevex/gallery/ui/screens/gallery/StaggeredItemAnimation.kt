/*
 * Starts one item's entrance: it waits for a delay based on the index, then runs the alpha fade
 * and the offset slide at the same time.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 交错入场动画
 * 参数：
 * - index: 当前项目索引, Int
 * - animAlpha: 透明度动画状态, Animatable<Float, AnimationVector1D>
 * - animOffset: 偏移量动画状态, Animatable<Float, AnimationVector1D>
 * 功能：
 * - 通过延迟实现项目依次入场
 * - 同时执行透明度和偏移量动画
 */
internal class StaggeredItemAnimation(
    private val index: Int,
    private val animAlpha: Animatable<Float, AnimationVector1D>,
    private val animOffset: Animatable<Float, AnimationVector1D>
) {
    /**
     * The jobs are launched in the receiver scope, so this returns after the delay without waiting
     * for them.
     */
    suspend fun CoroutineScope.animate() {
        // Delay cycles every six items: index 0 waits 0 ms, 5 waits 400 ms, 6 waits 0 ms again.
        delay((index % 6) * 80L)
        launch {
            AlphaToOneAnimation(animAlpha).animate()
        }
        launch {
            OffsetToZeroAnimation(animOffset).animate()
        }
    }
}
