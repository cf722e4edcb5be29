/*
 * Fades a shared alpha Animatable up to fully opaque; StaggeredItemAnimation runs it alongside the
 * offset slide.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * 淡入动画动作类
 * 参数：
 * - animAlpha: 透明度动画状态, Animatable<Float, AnimationVector1D>
 * 功能：
 * - 执行透明度到1的动画
 */
internal class AlphaToOneAnimation(
    private val animAlpha: Animatable<Float, AnimationVector1D>
) {
    suspend fun animate() {
        // Suspends for the 400 ms tween; animateTo cancels any animation already running on this
        // Animatable.
        animAlpha.animateTo(1f, animationSpec = tween(400, easing = FastOutSlowInEasing))
    }
}
