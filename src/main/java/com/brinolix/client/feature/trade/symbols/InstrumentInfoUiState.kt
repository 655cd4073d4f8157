/*
 * Holds the immutable screen state for one instrument's info view: load status, detail and quote
 * data, positions, orders, price alerts with a pending deletion and error, and the hours display
 * mode. Derived getters prefer the quote or detail and fall back to fixed defaults, so they can be
 * read before any data arrives.
 */
package com.brinolix.client.feature.trade.symbols

import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.MarketStatusDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.instrument.HoursMode

data class InstrumentInfoUiState(
    val symbol: String = "",
    val signedIn: Boolean = false,
    val load: InfoLoad = InfoLoad.LOADING,
    val detail: InstrumentDetailDto? = null,
    val quote: QuoteDto? = null,
    val dayOpen: Double? = null,
    val positions: List<PositionDto> = emptyList(),
    val orders: List<OrderDto> = emptyList(),
    val currency: String = "",
    val alerts: List<PriceAlertDto> = emptyList(),
    val deletedAlert: PriceAlertDto? = null,
    val alertError: TradeError? = null,
    val hoursMode: HoursMode = HoursMode.UTC,
) {
    /**
     * Precision prefers the detail, then the quote; with neither loaded it yields 5.
     */
    val digits: Int get() = detail?.digits ?: quote?.digits ?: DEFAULT_DIGITS

    /** Market open per the quote, falling back to the detail's market status, else open. */
    val marketOpen: Boolean get() = quote?.marketOpen ?: detail?.marketStatus?.open ?: true

    /** Next open time from the quote, if any. */
    val nextOpenAt: Long? get() = quote?.nextOpenAt

    private companion object {
        const val DEFAULT_DIGITS = 5
    }
}
