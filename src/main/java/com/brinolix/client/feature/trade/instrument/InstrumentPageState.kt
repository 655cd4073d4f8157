/*
 * Holds everything the instrument page shows as one immutable value, so each change is a copy()
 * with new field values. The derived properties below have getters and no stored value, so they
 * are recomputed on every read and cannot go stale after a copy. They resolve gaps between two
 * sources: a loaded instrument detail and the live quote session.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingPreferences
import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.domain.VolumeRules
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings

import java.math.BigDecimal

/** Full state for the instrument page. */
data class InstrumentPageState(
    val symbol: String,
    val signedIn: Boolean = false,
    val detail: InstrumentDetailDto? = null,
    val detailError: TradeError? = null,
    val favorite: Boolean = false,

    val chart: ChartDataState = ChartDataState(),
    val chartType: ChartType = ChartType.CANDLES,
    val view: ChartViewSettings = ChartViewSettings(),

    val pendingOrders: List<OrderDto> = emptyList(),
    val positions: List<PositionDto> = emptyList(),
    val alerts: List<PriceAlertDto> = emptyList(),

    val settings: TradingPreferences = TradingPreferences(),
    val accountCurrency: String? = null,
    val accountType: AccountType? = null,
    val defaultVolume: BigDecimal = TradeSize.PLATFORM_DEFAULT,

    val tradeBusy: Boolean = false,
    val hoursMode: HoursMode = HoursMode.UTC,
    val session: QuoteSession = QuoteSession(),
    val closingAll: Boolean = false,
    val canTrade: Boolean = true,
) {
    /** Digits from the instrument detail, else from the quote session, else the default. */
    val digits: Int get() = detail?.digits ?: session.digits ?: DEFAULT_DIGITS

    /**
     * Gives the live quote precedence over the detail's market status, and treats the market as
     * open when neither source knows.
     */
    val marketOpen: Boolean
        get() = when {
            // A session with a quote decides alone, even when the detail reports the opposite.
            session.hasQuote -> session.marketOpen
            detail?.marketStatus != null -> detail.marketStatus.open
            else -> true
        }

    /**
     * Alerts do not count, so a page with only alerts has no trades.
     */
    val hasTrades: Boolean get() = positions.isNotEmpty() || pendingOrders.isNotEmpty()

    /** Volume rules from the instrument detail, or null while no detail is loaded. */
    val volumeRules: VolumeRules? get() = detail?.let {
        // A fresh VolumeRules is built from the detail's limits on each read.
        VolumeRules.of(it.minVolume, it.maxVolume, it.volumeStep)
    }

    private companion object {
        /**
         * Used only when both detail and session give no digits.
         */
        const val DEFAULT_DIGITS = 5
    }
}
