/*
 * Checks a price proposed for a dragged chart line and reports the allowed range for that line,
 * with both paths splitting on DragTarget in the same way. Protection levels take limits from
 * StopsRules.stopBounds around a reference price, pending triggers take them from
 * StopsRules.pendingBounds, and alerts have none. Targets measured from the market need bid and
 * ask, so a missing MarketPrices yields NoMarket in check and null in bounds.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.PriceBounds
import com.brinolix.client.feature.trade.domain.ProtectionBounds
import com.brinolix.client.feature.trade.domain.StopsRules
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Проверка цены и границы допустимых цен для линий, перетаскиваемых на графике.
 */
object LineDragRules {
    fun check(
        target: DragTarget,
        price: BigDecimal,
        market: MarketPrices?,
        rules: InstrumentRules,
    ): DragCheck {
        // A zero or negative price is rejected before any target logic, even for alerts, and is
        // reported like a breach of a lower limit set at one point size.
        if (price.signum() <= 0) return DragCheck.WrongSide(price, rules.pointSize, false)
        val distance = rules.minDistance
        return when (target) {
            DragTarget.Alert -> DragCheck.Allowed(price)

            is DragTarget.PositionLevel -> {
                val option = market ?: return DragCheck.NoMarket(price)
                val reference = StopsRules.closeReference(target.side, option.bid, option.ask)
                levelCheck(target.side, target.kind, reference, price, distance)
            }

            is DragTarget.MarketLevel -> {
                val option = market ?: return DragCheck.NoMarket(price)
                val reference = StopsRules.closeReference(target.side, option.bid, option.ask)
                levelCheck(target.side, target.kind, reference, price, distance)
            }

            is DragTarget.FixedReferenceLevel ->
                levelCheck(target.side, target.kind, target.reference, price, distance)

            is DragTarget.PendingTrigger -> {
                val option = market ?: return DragCheck.NoMarket(price)
                val bounds = StopsRules.pendingBounds(
                    target.side,
                    target.type,
                    option.bid,
                    option.ask,
                    distance,
                )
                // A buy trigger is measured from the ask and a sell from the bid; this reference
                // only feeds the too-close test, while the limits come from pendingBounds.
                val reference = if (target.side == OrderSide.BUY) option.ask else option.bid
                boundsCheck(bounds, reference, price, distance)
            }
        }
    }

    /**
     * Gives null for alerts and whenever a market-based target has no prices; a fixed-reference
     * level always gets limits because it needs no market.
     */
    fun bounds(
        target: DragTarget,
        market: MarketPrices?,
        rules: InstrumentRules,
    ): PriceBounds? {
        val distance = rules.minDistance
        return when (target) {
            DragTarget.Alert -> null
            is DragTarget.PositionLevel -> market?.let {
                val reference = StopsRules.closeReference(target.side, it.bid, it.ask)
                val pair = StopsRules.stopBounds(target.side, reference, distance)
                of(pair, target.kind)
            }
            is DragTarget.MarketLevel -> market?.let {
                val reference = StopsRules.closeReference(target.side, it.bid, it.ask)
                val pair = StopsRules.stopBounds(target.side, reference, distance)
                of(pair, target.kind)
            }
            is DragTarget.FixedReferenceLevel -> {
                val pair = StopsRules.stopBounds(target.side, target.reference, distance)
                of(pair, target.kind)
            }
            is DragTarget.PendingTrigger -> market?.let {
                StopsRules.pendingBounds(target.side, target.type, it.bid, it.ask, distance)
            }
        }
    }

    private fun levelCheck(
        side: OrderSide,
        kind: LevelKind,
        reference: BigDecimal,
        price: BigDecimal,
        distance: BigDecimal,
    ): DragCheck {
        // stopBounds yields both stop-loss and take-profit limits at once, and kind picks the one
        // this line edits.
        val bounds = of(StopsRules.stopBounds(side, reference, distance), kind)
        return boundsCheck(bounds, reference, price, distance)
    }

    private fun boundsCheck(
        bounds: PriceBounds,
        reference: BigDecimal,
        price: BigDecimal,
        distance: BigDecimal,
    ): DragCheck =
        when {
            // Order matters: TooClose is only reported for prices outside the bounds, so with
            // reference 1.1000 and distance 0.0010 a rejected 1.1005 is TooClose, while a rejected
            // price at least 0.0010 away falls through to WrongSide.
            bounds.contains(price) -> DragCheck.Allowed(price)
            // Ближе минимальной дистанции к опорной цене.
            price.subtract(reference).abs().compareTo(distance) < 0 ->
                DragCheck.TooClose(price, distance)
            else -> {
                val max = bounds.max
                val min = bounds.min
                when {
                    // The flag is true when the price overshoots the upper limit; any other miss
                    // is reported against the lower limit with false.
                    max != null && price > max -> DragCheck.WrongSide(price, max, true)
                    min != null -> DragCheck.WrongSide(price, min, false)
                    else -> DragCheck.Allowed(price)
                }
            }
        }

    private fun of(protection: ProtectionBounds, kind: LevelKind): PriceBounds =
        if (kind == LevelKind.STOP_LOSS) protection.stopLoss else protection.takeProfit

    /**
     * BigDecimal.valueOf goes through Double's shortest decimal string, so HALF_UP rounds the
     * digits as shown: 1.23455 with digits 4 gives 1.2346.
     */
    fun snap(price: Double, digits: Int): BigDecimal =
        BigDecimal.valueOf(price).setScale(digits, RoundingMode.HALF_UP)
}
