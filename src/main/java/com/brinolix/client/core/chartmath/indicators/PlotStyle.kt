package com.brinolix.client.core.chartmath.indicators

/** An output's resolved draw appearance. */
data class PlotStyle(
    val color: SeriesColor,
    val widthDp: Float,
    val visible: Boolean = true,
)
