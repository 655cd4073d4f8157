/*
 * Bundles the outcome of checking an order form, including the parsed volume and price, the
 * bounds, the entry and the stop results, and derives the order type and overall validity from
 * them; OrderValidation.check builds it.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderType

import java.math.BigDecimal

/** The full check of an order form against an instrument's rules. */
data class OrderFormCheck(
    val volume: BigDecimal?,
    val volumeError: VolumeError?,
    val price: BigDecimal?,
    val pendingType: OrderType?,
    val priceCheck: LevelCheck?,
    val limitBounds: PriceBounds?,
    val stopBounds: PriceBounds?,
    val stopsReference: BigDecimal?,
    val entry: BigDecimal?,
    val stops: StopsCheck,
    val hasMarket: Boolean,
    val pending: Boolean,
) {
    /**
     * A pending form with no resolved type, as when no market prices were known, reports LIMIT.
     */
    val orderType: OrderType get() = if (pending) pendingType ?: OrderType.LIMIT else OrderType.MARKET

    /**
     * A pending order needs its price check to be exactly Valid, so NoReference fails it.
     */
    val isValid: Boolean
        get() = hasMarket && volumeError == null &&
            (!pending || priceCheck == LevelCheck.Valid) && stops.isValid
}
