/*
 * Builds the next instrument page state by copying the current one and overlaying chart,
 * portfolio, alert and trading data.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.PriceAlertDto

internal class PageStateMapper {
    /**
     * Fields not listed, such as signedIn, carry over from state. The chart-type choice therefore
     * uses the sign-in status the page already holds. For example, signed out with no localType
     * gives CANDLES, while signed in always takes the preference and ignores localType.
     */
    fun map(
        state: InstrumentPageState,
        chartState: InstrumentViewModel.ChartPart,
        part: InstrumentViewModel.PortfolioPart,
        symbolAlerts: List<PriceAlertDto>,
        tradingPart: InstrumentViewModel.TradingPart,
    ): InstrumentPageState = state.copy(
        chart = chartState.data,
        // Signed-out chart type is a device-local choice; signed-in, the preference.
        chartType = if (state.signedIn) tradingPart.preferences.chartType
            else chartState.localType ?: ChartType.CANDLES,
        view = chartState.view,
        pendingOrders = part.orders,
        positions = part.positions,
        alerts = symbolAlerts,
        settings = tradingPart.preferences,
        accountCurrency = part.currency,
        accountType = part.accountType,
        defaultVolume = tradingPart.defaultVolume,
        tradeBusy = tradingPart.tradeBusy,
        closingAll = tradingPart.closingAll,
        canTrade = tradingPart.canTrade,
    )
}
