/*
 * Draws a loading placeholder of 14 fixed candle shapes whose single fill color pulses between the
 * theme's surface2 and surface3. With reducedMotion the pulse stays at 0, so everything is painted
 * in surface2. Otherwise an infinite transition sweeps 0 to 1 over 1200 ms and then reverses. The
 * canvas keeps a strip on the right and one at the bottom free of candles and draws only in the
 * remaining pane.
 */
package com.brinolix.client.core.chart

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxTheme

import kotlin.math.cos
import kotlin.math.sin

private const val CANDLES = 14
private const val SHIMMER_MS = 1_200

/** Pulsing ghost-candle placeholder mirroring the real pane's layout. */
@Composable
fun ChartSkeleton(reducedMotion: Boolean, modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    val pulse = if (reducedMotion) {
        0f
    } else {
        val transition = rememberInfiniteTransition(label = "chartSkeleton")
        val anim by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(durationMillis = SHIMMER_MS, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
            label = "chartSkeletonPhase",
        )
        anim
    }
    Canvas(modifier) {
        // The pulse picks the color between surface2 at 0 and surface3 at 1, and both rectangles
        // of every candle share it.
        val alpha = lerp(colors.surface2, colors.surface3, pulse)
        val scaleWidth = 56.dp.toPx()
        val scaleHeight = 24.dp.toPx()
        val paneWidth = size.width - scaleWidth
        val paneHeight = size.height - scaleHeight
        // A canvas no larger than the reserved strips draws nothing.
        if (paneWidth <= 0f || paneHeight <= 0f) return@Canvas
        // Example: a 560 px pane gives 40 px slots and 20 px bodies.
        val barWidth = paneWidth / CANDLES
        val bodyWidth = 0.5f * barWidth
        repeat(CANDLES) { index ->
            // Deterministic ghost shapes — no per-pulse randomness.
            val trend = 0.18f * sin(index * 0.7f) + 0.06f * cos(index * 1.9f)
            val bodyCenter = 0.5f + trend
            // The modulo gives 0 to 4, so heights range from 12% to 20% of the pane; index 1 gives
            // 37 % 5 = 2, which yields 0.16.
            val bodyHeight = paneHeight * (0.12f + 0.08f * ((index * 37) % 5) / 4f)
            // The body is centered in its slot; with 40 px slots, index 0 starts at 10 px.
            val xStart = index * barWidth + (barWidth - bodyWidth) / 2f
            val bodyTop = paneHeight * bodyCenter - bodyHeight / 2f
            // Wick
            drawRect(
                color = alpha,
                topLeft = Offset(xStart + bodyWidth / 2f - 1f, bodyTop - bodyHeight * 0.35f),
                size = Size(2f, bodyHeight * 1.7f),
            )
            // Body
            drawRect(
                color = alpha,
                topLeft = Offset(xStart, bodyTop),
                size = Size(bodyWidth, bodyHeight),
            )
        }
    }
}
