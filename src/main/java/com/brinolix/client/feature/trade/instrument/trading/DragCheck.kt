package com.brinolix.client.feature.trade.instrument.trading

import java.math.BigDecimal

/**
 * The result of checking a price while the user drags a line on the chart.
 *
 * Each carries the price that was tried.
 */
sealed interface DragCheck {
    /** The price that this check judged. */
    val price: BigDecimal

    /** The price may be used. */
    data class Allowed(override val price: BigDecimal) : DragCheck

    /** Closer to the market than [minDistance] allows. */
    data class TooClose(override val price: BigDecimal, val minDistance: BigDecimal) : DragCheck

    /** On the wrong side of [bound]; [below] tells on which side the price must stay. */
    data class WrongSide(override val price: BigDecimal, val bound: BigDecimal, val below: Boolean) : DragCheck

    /** There is no quote for the instrument yet, so the side of the market cannot be judged. */
    data class NoMarket(override val price: BigDecimal) : DragCheck
}
