/*
 * Draws a numeric series as a polyline in the caller's colour, with rounded caps and joins. Points
 * are spread evenly across the canvas width and scaled vertically between the series minimum and
 * maximum.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Visual ONLY — a tiny trend line drawn from [points]. It carries no accessibility semantics
 * (they are cleared), so any numeric meaning must be given alongside it as text.
 *
 * Colour is passed in by the caller. A flat series (no range) is drawn along the bottom.
 */
@Composable
fun Sparkline(points: List<Double>, color: Color, modifier: Modifier = Modifier, strokeWidth: Dp = 1.5.dp) {
    Canvas(
        modifier = modifier.clearAndSetSemantics { },
        // The draw lambda is remembered and only recreated when the points, stroke width or
        // colour change.
        onDraw = remember(points, strokeWidth, color) {
            fun DrawScope.() {
                // Fewer than two points draw nothing, which also keeps the stepX divisor above
                // zero.
                if (points.size >= 2) {
                    val min = points.min()
                    // If every value is equal the range would be zero, so 1.0 is used instead;
                    // every normalised value is then 0, and nothing is divided by zero.
                    val range = (points.max() - min).takeIf { it > 0.0 } ?: 1.0
                    val stepX = size.width / (points.size - 1)
                    val pad = strokeWidth.toPx()
                    // The top and bottom are each inset by one stroke width, so the stroke stays
                    // within the canvas height.
                    val usable = size.height - 2 * pad
                    val path = Path().apply {
                        points.forEachIndexed { i, v ->
                            val x = i * stepX
                            // Normalised values are flipped so larger values sit higher. For
                            // example, with [10, 20, 15], a height of 100px and a pad of 2px,
                            // usable is 96, and 15 maps to 2 + 0.5 × 96 = 50.
                            val y = pad + (1 - ((v - min) / range)).toFloat() * usable
                            if (i == 0) moveTo(x, y) else lineTo(x, y)
                        }
                    }
                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
            }
        },
    )
}
