package com.brinolix.client.core.chart

import androidx.compose.runtime.Stable
import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.Timeframe

/**
 * Immutable chart description.
 */
@Stable
data class ChartModel(
    val symbol: String,
    val timeframe: Timeframe,
    val bars: Bars,
    val digits: Int,
    val pipSize: Double,
    val style: ChartType,
    /** Previous close; null when unknown. */
    val previousClose: Double?,
    /** Ordered panes. */
    val panes: List<PaneModel>,
    val volume: VolumeMode,
    val volumeMaLength: Int,
    val volumeWeight: Float,
    val history: HistoryState,
    val display: DisplayOptions,
    val loading: Boolean,
)
