package com.brinolix.client.core.chart.render

import androidx.compose.runtime.FloatState
import androidx.compose.runtime.LongState
import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.chart.ChartStrings
import com.brinolix.client.core.chart.ChartTheme
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chart.layer.ChartLayer

/**
 * The chart's input surface, grouped into one value so the composable reads as structure
 * rather than a raw parameter list.
 */
class ChartInputs internal constructor(
    val model: ChartModel,
    val live: ChartLive,
    val state: ChartState,
    val mode: ChartMode,
    val callbacks: ChartCallbacks,
    val drawings: DrawingController?,
    val layers: List<ChartLayer>,
    val theme: ChartTheme,
    val strings: ChartStrings,
    val reducedMotion: Boolean,
    val ticker: LongState,
    val shimmer: FloatState,
    val animationTick: LongState,
)
