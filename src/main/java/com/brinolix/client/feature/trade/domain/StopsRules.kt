/*
 * Works out where Stop Loss, Take Profit and pending entry prices may sit, and checks typed levels
 * against those ranges. A caller turns a point count into a price distance with distance. It then
 * takes a reference price: closeReference for an open position, or the side quote picked inside
 * pendingBounds. From these it builds PriceBounds with stopBounds or pendingBounds and passes them
 * to check along with the user's text. suggestedLevel offsets the same reference to give a
 * starting value. No state is kept between calls.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import java.math.BigDecimal

/**
 * Where protective levels and pending entry prices may sit relative to the market.
 *
 * Distances are in price units: the caller's point size times a point count.
 */
object StopsRules {

    /**
     * The minimum stop distance in price units: `stopsLevelPoints × pointSize`.
     */
    fun distance(pointSize: BigDecimal, stopsLevelPoints: Int): BigDecimal =
        pointSize.multiply(BigDecimal(stopsLevelPoints))

    /**
     * Which side of the book an open position closes on: a Buy closes on the bid, a Sell on the ask.
     */
    fun closeReference(side: OrderSide, bid: BigDecimal, ask: BigDecimal): BigDecimal =
        if (side == OrderSide.BUY) bid else ask

    /**
     * The allowed price range for the Stop Loss and Take Profit, each [distance] away from the
     * [reference] price.
     *
     * For a Buy the Stop Loss must be below `reference - distance` and the Take Profit above
     * `reference + distance`; a Sell inverts both.
     */
    fun stopBounds(side: OrderSide, reference: BigDecimal, distance: BigDecimal): ProtectionBounds =
        if (side == OrderSide.BUY) {
            // Example: a Buy with reference 1.1000 and distance 0.0010 allows a Stop Loss up to
            // 1.0990 and a Take Profit from 1.1010. The null end of each PriceBounds leaves that
            // side open.
            ProtectionBounds(
                PriceBounds(null, reference.subtract(distance)),
                PriceBounds(reference.add(distance), null),
            )
        } else {
            // A Sell mirrors the Buy: the Stop Loss is allowed from reference plus distance
            // upwards, and the Take Profit up to reference minus distance.
            ProtectionBounds(
                PriceBounds(reference.add(distance), null),
                PriceBounds(null, reference.subtract(distance)),
            )
        }

    /**
     * The allowed price range for the entry price of a pending [type] order, [distance] away from the
     * side quote (Buy→ask, Sell→bid).
     *
     * [type] must be [OrderType.LIMIT] or [OrderType.STOP]; a `MARKET` type is rejected.
     */
    fun pendingBounds(
        side: OrderSide,
        type: OrderType,
        bid: BigDecimal,
        ask: BigDecimal,
        distance: BigDecimal,
    ): PriceBounds {
        // A MARKET type throws IllegalArgumentException here instead of returning bounds.
        require(type != OrderType.MARKET) { "Pending bounds need LIMIT or STOP" }
        // The reference is the price this side would fill at: the ask for a Buy, the bid for a
        // Sell.
        val reference: BigDecimal = if (side == OrderSide.BUY) ask else bid
        // A buy-stop and a sell-limit rest above the market; a buy-limit and a sell-stop below it.
        val triggersOnRise = (side == OrderSide.BUY) == (type == OrderType.STOP)
        // Comparing the two booleans gives the result: a Buy STOP is true == true, so it rests
        // above the ask. A Buy LIMIT is true == false, so it rests below. A Sell STOP is false ==
        // true, so it rests below the bid.
        return if (triggersOnRise) {
            // At least one distance above the reference.
            PriceBounds(reference.add(distance), null)
        } else {
            // At least one distance below the reference.
            PriceBounds(null, reference.subtract(distance))
        }
    }

    /**
     * The pending order type a side/price implies:
     *
     * - a **Buy** below the ask is a buy-**limit**, at or above the ask a buy-**stop**;
     * - a **Sell** above the bid is a sell-**limit**, at or below the bid a sell-**stop**.
     */
    fun pendingTypeFor(
        side: OrderSide,
        price: BigDecimal,
        bid: BigDecimal,
        ask: BigDecimal,
    ): OrderType = when (side) {
        // A price exactly at the ask gives STOP, because only a strictly lower price is a limit.
        OrderSide.BUY -> if (price < ask) OrderType.LIMIT else OrderType.STOP
        OrderSide.SELL -> if (price > bid) OrderType.LIMIT else OrderType.STOP
    }

    /**
     * Checks a raw [text] level against the [bounds] at [digits] price precision. An unparsable or
     * non-positive value is [LevelCheck.NotANumber]; a value with too many digits is
     * [LevelCheck.TooPrecise] (checked first); a value outside [bounds] is [LevelCheck.OutOfBounds];
     * otherwise [LevelCheck.Valid].
     */
    fun check(text: String, digits: Int, bounds: PriceBounds): LevelCheck {
        // Zero and negative values return NotANumber, the same as text that parses to null.
        val price = text.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return LevelCheck.NotANumber
        // Precision is checked before bounds, so a value that is in range but has too many digits
        // reports TooPrecise.
        if (!price.fitsDigits(digits)) return LevelCheck.TooPrecise(digits)
        return if (bounds.contains(price)) LevelCheck.Valid else LevelCheck.OutOfBounds(bounds)
    }

    /**
     * A suggested protective level: [reference] moved by twice [distance] (at least
     * [fallbackDistance]), below the reference for a Buy's Stop Loss or a Sell's Take Profit and above
     * it otherwise.
     */
    fun suggestedLevel(
        side: OrderSide,
        isStopLoss: Boolean,
        reference: BigDecimal,
        distance: BigDecimal,
        fallbackDistance: BigDecimal,
    ): BigDecimal {
        // Example: with distance 0.0010 and fallback 0.0050 the band is max(0.0020, 0.0050) =
        // 0.0050. With distance 0.0030 it is 0.0060.
        val band = (distance + distance).max(fallbackDistance)
        // The level goes below the reference for a Buy Stop Loss (true == true) and for a Sell
        // Take Profit (false == false). The other two cases put it above.
        val below = (side == OrderSide.BUY) == isStopLoss
        return if (below) reference - band else reference + band
    }
}
