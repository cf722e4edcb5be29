/*
 * Slides a shared offset Animatable to 0 with the same 400 ms duration and easing as the alpha
 * fade, so both finish together.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * 位移动画动作类
 * 参数：
 * - animOffset: 偏移量动画状态, Animatable<Float, AnimationVector1D>
 * 功能：
 * - 执行偏移量到0的动画
 */
internal class OffsetToZeroAnimation(
    private val animOffset: Animatable<Float, AnimationVector1D>
) {
    suspend fun animate() {
        // At 0f there is no translation left, so the item rests at its laid-out position.
        animOffset.animateTo(0f, animationSpec = tween(400, easing = FastOutSlowInEasing))
    }
}
