package com.brinolix.client.core.chart

import com.brinolix.client.core.chartmath.indicators.SeriesColor

/**
 * Band fill between two indicator lines / outputs.
 */
data class FillModel(
    val upperKey: String,
    val lowerKey: String,
    val color: SeriesColor?,
    val alpha: Float,
    val upDown: Boolean,
)
