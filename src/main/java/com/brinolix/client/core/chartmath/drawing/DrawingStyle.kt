package com.brinolix.client.core.chartmath.drawing

import com.brinolix.client.core.chartmath.indicators.SeriesColor
import kotlinx.serialization.Serializable

/** Per-drawing style. */
@Serializable
data class DrawingStyle(
    val color: SeriesColor = SeriesColor.S1,
    val widthDp: Float = 1.5f,
    val dash: LineDash = LineDash.SOLID,
    /** Fill opacity for shapes. */
    val fillAlpha: Float = 0.12f,
    val textSizeSp: Int = 12,
    /** Extend the line beyond its anchor points to the left / right. */
    val extendLeft: Boolean = false,
    val extendRight: Boolean = false,
)
