/*
 * Enumerates the new-order form's types, each pairing an optional side with an API order type. The
 * side is null only for MARKET, which is also the only type that is not pending.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType

/**
 * The new-order form's order type, pairing an order side with an API order type:
 * MARKET, BUY/SELL LIMIT, BUY/SELL STOP.
 */
enum class NewOrderType(val side: OrderSide?, val apiType: OrderType) {
    MARKET(null, OrderType.MARKET),
    BUY_LIMIT(OrderSide.BUY, OrderType.LIMIT),
    SELL_LIMIT(OrderSide.SELL, OrderType.LIMIT),
    BUY_STOP(OrderSide.BUY, OrderType.STOP),
    SELL_STOP(OrderSide.SELL, OrderType.STOP),
    ;

    /** True for STOP/LIMIT — the kinds that carry a trigger price. */
    val pending: Boolean get() = this != MARKET

    companion object {
        /**
         * Looks up the entry by side and type. A pair with no entry, such as BUY with MARKET,
         * falls back to MARKET.
         */
        fun of(side: OrderSide, type: OrderType): NewOrderType =
            entries.firstOrNull { it.side == side && it.apiType == type } ?: MARKET
    }
}
