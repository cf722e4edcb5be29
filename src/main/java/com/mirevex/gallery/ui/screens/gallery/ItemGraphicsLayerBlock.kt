/*
 * Copies the current values of the shared alpha and offset Animatables onto a graphics layer, so
 * the staggered entrance animation shows up when the item is drawn.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * 图形层动画块类
 * 参数：
 * - animAlpha: 透明度动画状态, Animatable<Float, AnimationVector1D>
 * - animOffset: 偏移量动画状态, Animatable<Float, AnimationVector1D>
 * 功能：
 * - 应用透明度动画到图形层的alpha属性
 * - 应用偏移量动画到图形层的translationY属性
 */
internal class ItemGraphicsLayerBlock(
    private val animAlpha: Animatable<Float, AnimationVector1D>,
    private val animOffset: Animatable<Float, AnimationVector1D>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = animAlpha.value
        // translationY is in pixels, so while animOffset is at 40f the item draws 40 px below its
        // laid-out spot, and it reaches that spot at 0f.
        graphicsLayer.translationY = animOffset.value
    }
}
