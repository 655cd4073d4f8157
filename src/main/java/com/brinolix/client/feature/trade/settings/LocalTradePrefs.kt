package com.brinolix.client.feature.trade.settings

import com.brinolix.client.core.model.ChartType
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode

/**
 * Trade-screen preferences kept locally on this device.
 */
data class LocalTradePrefs(
    /** Quote presentation mode. */
    val quoteViewMode: QuoteViewMode = QuoteViewMode.ADVANCED,
    /** Confirm a one-click in-chart order via the confirm modal. */
    val chartTradeConfirmation: Boolean = true,
    /** Has the user acknowledged the warning for switching off chart trade confirmation? */
    val chartConfirmOffAcknowledged: Boolean = false,
    /** What the trade tab label shows. */
    val tradeTabLabel: TradeTabLabelMode =
        TradeTabLabelMode.PNL,

    /**
     * Chart type kept locally on this device.
     * `null` = follow the global chart type.
     */
    val localChartType: ChartType? = null,
)
