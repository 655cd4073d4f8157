/*
 * Models a request to open an order ticket for a symbol and side, with optional type and
 * string-valued price, volume and stop distance. The companion's create functions draw every id
 * from one shared counter, and initialType picks the ticket's starting order type from the
 * requested type and whether the market is open.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import java.util.concurrent.atomic.AtomicLong

/**
 * One ticket-open request. Requests made through [create] get a fresh id each time, so equal payloads still
 * produce distinct requests.
 */
data class TicketRequest(
    val id: Long,
    val symbol: String,
    val side: OrderSide,
    val type: OrderType? = null,
    val price: String? = null,
    val volume: String? = null,
    val suggestedStopDistance: String? = null,
) {
    /**
     * A null type counts as not pending, the same as market.
     */
    val pending: Boolean get() = type != null && type != OrderType.MARKET

    /** Keeps the requested type unless it is market while the market is closed; otherwise market when open, else limit. */
    fun initialType(marketOpen: Boolean): OrderType = when {
        // For example, MARKET with marketOpen false skips this branch and falls through to LIMIT.
        type != null && (type != OrderType.MARKET || marketOpen) -> type
        marketOpen -> OrderType.MARKET
        else -> OrderType.LIMIT
    }

    companion object {
        /**
         * Seeded from the clock once, then incremented atomically, so concurrent create calls
         * never share an id.
         */
        private val ids = AtomicLong(System.currentTimeMillis())

        fun create(
            symbol: String,
            side: OrderSide,
            type: OrderType? = null,
            price: String? = null,
            volume: String? = null,
            suggestedStopDistance: String? = null,
        ) =
            TicketRequest(ids.incrementAndGet(), symbol, side, type, price, volume, suggestedStopDistance)

        /**
         * With pending true the type is LIMIT, and with false it stays null so initialType decides
         * from market state.
         */
        fun create(symbol: String, side: OrderSide, pending: Boolean) =
            create(symbol, side, if (pending) OrderType.LIMIT else null)
    }
}
