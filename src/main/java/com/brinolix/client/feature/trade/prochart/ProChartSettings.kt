/*
 * Carries the chart display options as one immutable @Stable value, so Compose can skip
 * recomposition for an unchanged instance; the last three overlays default to on.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.runtime.Stable
import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.model.ChartType

@Stable
class ProChartSettings(
    val chartType: ChartType,
    val volume: Boolean,
    val alwaysOhlc: Boolean,
    val askLine: Boolean,
    val tradeLevels: Boolean,
    val grid: GridStyle,
    val candleColors: CandleColors,
    val tradeHistory: Boolean = true,
    val economicEvents: Boolean = true,
    val showDrawings: Boolean = true,
)
