/*
 * Holds one pane band: the value range from..to with its colour and alpha.
 */
package com.brinolix.client.core.chart

import com.brinolix.client.core.chartmath.indicators.SeriesColor

data class LevelBand(val from: Double, val to: Double, val color: SeriesColor, val alpha: Float)
