package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.drawing.LineDash

/** One drawn series of an indicator, identified by [key]. */
data class PlotSpec(
    val key: String,
    val kind: PlotKind,
    val color: SeriesColor,
    val widthDp: Float = 1.5f,
    /** Shift in bars; 0 by default. */
    val shift: Int = 0,
    val histogramColors: HistogramColors = HistogramColors.FIXED,
    val dash: LineDash = LineDash.SOLID,
)
