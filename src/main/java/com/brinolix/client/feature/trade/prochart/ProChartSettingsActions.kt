package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.model.ChartType

/** Grafik ayarlarının geri çağrıları tek değerde toplanır. */
class ProChartSettingsActions(
    val onChartType: (ChartType) -> Unit,
    val onVolume: (Boolean) -> Unit,
    val onAlwaysOhlc: (Boolean) -> Unit,
    val onAskLine: (Boolean) -> Unit,
    val onTradeLevels: (Boolean) -> Unit,
    val onGrid: (GridStyle) -> Unit,
    val onCandleColors: (CandleColors) -> Unit,
    val onTradeHistory: (Boolean) -> Unit = {},
    val onEconomicEvents: (Boolean) -> Unit = {},
    val onShowDrawings: (Boolean) -> Unit = {},
)
