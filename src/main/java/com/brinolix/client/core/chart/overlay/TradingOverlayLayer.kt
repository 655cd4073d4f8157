/*
 * Animates the end of a drag over 150 ms, then clears the drag state and bumps the revision, but
 * only for the drag that started it.
 */
package com.brinolix.client.core.chart.overlay

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween

/** Завершение drag: анимируем [returnProgress] от 0 до 1. Состояние drag
 *  сбрасывается только при совпадении поколения (новый drag мог уже начаться). */
internal suspend fun TradingOverlayLayer.endDrag(generation: Int) {
    // Suspends until the animation finishes, so returnProgress is already 1 when the generation
    // check runs.
    animate(0f, 1f, animationSpec = tween(150)) { v, _ -> returnProgress.floatValue = v }
    if (generation == dragGeneration) {
        drag.reset()
        revision.intValue++
    }
}
