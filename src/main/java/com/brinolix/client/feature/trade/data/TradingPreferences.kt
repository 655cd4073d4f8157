/*
 * Holds the trade and chart settings as one immutable value, with a default for every field, built
 * from the client settings by the companion factory. Callers read the flags directly and call
 * defaultVolumeFor for a volume, which passes the account and the stored size choice on to
 * TradeSize.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.domain.OwnTradeSize
import com.brinolix.client.feature.trade.domain.TradeSize
import java.math.BigDecimal

/**
 * The preferences that shape the trade and chart screens, projected from the
 * [ClientSettingsDto] settings.
 */
data class TradingPreferences(
    /** Place a new position / pending order in one tap, without the confirm sheet. */
    val oneTapTrading: Boolean = false,
    /** Close a position in one tap, without the confirmation dialog. */
    val quickClosing: Boolean = false,
    /** The default trade size. */
    val ownTradeSize: OwnTradeSize = OwnTradeSize.Unknown,
    /** The chart rendering type. */
    val chartType: ChartType = ChartType.CANDLES,
    /** Show pending orders on the chart. */
    val showPendingOrdersOnChart: Boolean = true,
    /** Show price alerts on the chart. */
    val showPriceAlertsOnChart: Boolean = true,
) {
    /** The resolved default trade volume for [account] under these preferences. */
    fun defaultVolumeFor(account: TradingAccountDto): BigDecimal = TradeSize.effectiveDefault(account, ownTradeSize)

    /**
     * A null settings object yields the all-defaults value, so callers always get usable
     * preferences.
     */
    companion object {
        /** Projects the settings onto the typed preferences; defaults when there are none. */
        fun of(settings: ClientSettingsDto?): TradingPreferences =
            settings?.let {
                // Every field copies straight across except the trade size, which OwnTradeSize.of
                // derives from the whole settings object rather than from a single field.
                TradingPreferences(
                    oneTapTrading = it.oneTapTrading,
                    quickClosing = it.quickClosing,
                    ownTradeSize = OwnTradeSize.of(it),
                    chartType = it.chartType,
                    showPendingOrdersOnChart = it.showPendingOrdersOnChart,
                    showPriceAlertsOnChart = it.showPriceAlertsOnChart,
                )
            } ?: TradingPreferences()
    }
}
