/*
 * Turns deal records into chart markers: map runs each deal through marker, which parses price and
 * time, picks a kind with kindOf and builds a localized label through MarkerTexts. A deal whose
 * price or time fails to parse yields null and is left out, so the result can be shorter than the
 * input but keeps its order.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chart.overlay.MarkerKind
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.DealEntry
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal
import java.time.Instant

/**
 * Convert the server's historical deals into chart markers.
 *
 * A deal whose price or time does not parse is dropped, so nothing throws.
 */
object TradeMarkers {
    /**
     * The kind names the position's side, not the deal's: an OUT deal with side SELL closes a buy
     * and maps to BUY_OUT, while an OUT BUY maps to SELL_OUT.
     */
    fun kindOf(deal: DealDto): MarkerKind = when (deal.entry) {
        DealEntry.IN -> if (deal.side == OrderSide.BUY) MarkerKind.BUY_IN else MarkerKind.SELL_IN
        DealEntry.OUT -> if (deal.side == OrderSide.SELL) MarkerKind.BUY_OUT else MarkerKind.SELL_OUT
    }

    fun map(
        deals: List<DealDto>,
        digits: Int,
        currency: String,
        texts: MarkerTexts,
    ): List<MarkerOverlay> = deals.mapNotNull { marker(it, digits, currency, texts) }

    fun marker(
        deal: DealDto,
        digits: Int,
        currency: String,
        texts: MarkerTexts,
    ): MarkerOverlay? {
        // Only price and time can drop a deal, because profit falls back to zero when it does not
        // parse.
        val price = deal.price.toDecimalOrNull() ?: return null
        // Instant.parse accepts only an ISO-8601 instant, and anything else becomes null here
        // instead of throwing.
        val time = runCatching { Instant.parse(deal.executedAt) }.getOrNull() ?: return null
        val kind = kindOf(deal)
        val priceText = texts.price(price, digits)
        val label = when (deal.entry) {
            // An opening deal reads from the position's own side.
            DealEntry.IN -> texts.opened(deal.side, deal.volume, priceText, time)
            // A closing deal IS the opposite of the position's original side,
            // which is how "closed a buy" is phrased.
            DealEntry.OUT -> texts.closed(
                positionSide = if (deal.side == OrderSide.SELL) OrderSide.BUY else OrderSide.SELL,
                volume = deal.volume,
                price = priceText,
                profit = deal.profit.toDecimalOrNull() ?: BigDecimal.ZERO,
                currency = currency,
                reason = deal.reason,
                time = time,
            )
        }
        // The chart gets the time as epoch milliseconds and the price as a double.
        return MarkerOverlay(
            id = OverlayIds.marker(deal.id),
            timeMs = time.toEpochMilli(),
            price = price.toDouble(),
            kind = kind,
            label = label,
            linkKey = deal.positionId,
        )
    }
}
