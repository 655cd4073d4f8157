/*
 * Groups the callbacks the pro-chart top bar invokes, one per control, so one stable object is
 * passed instead of many lambdas; onTradePanel defaults to a no-op.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.runtime.Stable
import com.brinolix.client.core.model.Timeframe

@Stable
class ProChartBarActions(
    val onNavigation: () -> Unit,
    val onTogglePicker: () -> Unit,
    val onTimeframe: (Timeframe) -> Unit,
    val onSettings: () -> Unit,
    val onCrosshair: () -> Unit,
    val onIndicators: () -> Unit,
    val onObjects: () -> Unit,
    val onNewOrder: () -> Unit,
    val onInsights: () -> Unit,
    val onTradePanel: () -> Unit = {},
)
