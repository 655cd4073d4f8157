package com.brinolix.client.core.chartmath.indicators

/**
 * Per-instance styling: [plots] keyed by plot, and [levels] the effective reference levels.
 */
data class IndicatorStyle(
    val plots: Map<String, PlotStyle>,
    val levels: List<Double>,
)
