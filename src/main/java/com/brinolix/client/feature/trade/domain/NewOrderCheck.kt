/*
 * Gathers the validation results for a new order and decides whether it can be sent: market and
 * volume first, then pending-order rules, then the stops check for the chosen side.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import java.math.BigDecimal

/** The validation outcome for a new order. */
public data class NewOrderCheck(
    val volume: BigDecimal?,
    val volumeError: VolumeError?,
    val priceBounds: PriceBounds?,
    val priceCheck: LevelCheck?,
    val price: BigDecimal?,
    val buyStops: StopsCheck?,
    val sellStops: StopsCheck?,
    val expiryValid: Boolean,
    val hasMarket: Boolean,
) {
    /** The SL/TP check for [side]. */
    public fun stopsFor(side: OrderSide): StopsCheck? =
        if (side == OrderSide.BUY) buyStops else sellStops

    /** Whether an order can be sent right now on [side]. */
    public fun canSend(type: NewOrderType, side: OrderSide): Boolean {
        // These checks apply to every order type, market and pending alike.
        if (!hasMarket || volumeError != null) return false
        // A pending order must be on its own side, with a valid trigger price and a valid expiry.
        if (type.pending && (type.side != side || priceCheck != LevelCheck.Valid || !expiryValid)) {
            return false
        }
        // A null stops check for the side blocks sending, because only an explicit true passes.
        return stopsFor(side)?.isValid == true
    }
}
