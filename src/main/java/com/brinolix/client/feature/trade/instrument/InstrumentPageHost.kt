package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.feature.trade.ui.TradeMessage

/**
 * Chart state and callbacks the instrument page uses to open the alert, position, order and
 * insights sheets and to show messages.
 */
internal class InstrumentPageHost(
    val chartState: ChartState,
    val onAddAlert: () -> Unit,
    val onOpenPosition: (String) -> Unit,
    val onOpenOrder: (String) -> Unit,
    val onOpenInsights: () -> Unit,
    val showMessage: (TradeMessage) -> Unit,
)
