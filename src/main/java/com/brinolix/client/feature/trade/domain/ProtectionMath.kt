/*
 * Turns stop-loss and take-profit inputs (typed as price, money or pips) into price levels and
 * back, and supplies the figures, prefill positions and risk/reward ratio. Every conversion goes
 * through a ProtectionBasis. Money and pips become a distance, and the private offset places that
 * distance on the loss or profit side of the entry, rounded to the instrument's digits. Without a
 * money scale, money conversions return null while price and pip conversions still work.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Conversion between the three ways a stop-loss / take-profit can be entered (price, money,
 * pips), plus the price math the chart needs.
 *
 * PIPS are sign-free distances (always positive); the side decides whether the resulting level
 * sits above or below the entry.
 */
object ProtectionMath {
    /**
     * Money text is written back with two decimals and pips with one, both rounded half-up.
     */
    private const val MONEY_DECIMALS = 2
    private const val PIP_DECIMALS = 1
    /**
     * Divisions use 16 significant digits with half-even rounding, so non-terminating quotients
     * such as 10 ÷ 0.0003 do not throw.
     */
    private val MC = MathContext.DECIMAL64
    private val HUNDRED = BigDecimal(100)

    /** `+1` for a buy, `-1` for a sell. */
    fun direction(side: OrderSide): Int = if (side == OrderSide.BUY) 1 else -1

    /**
     * Money per 1.0 of price: `pipValue ÷ pipSize`. Null when the pip value or pip size is
     * missing or not positive.
     */
    fun valuePerPriceUnit(pipValue: BigDecimal?, pipSize: BigDecimal): BigDecimal? {
        if (pipValue == null || pipValue.signum() <= 0 || pipSize.signum() <= 0) return null
        // Example: a pip value of 10 with a pip size of 0.0001 gives 100000 per 1.0 of price.
        return pipValue.divide(pipSize, MC)
    }

    /**
     * Money per 1.0 of price, derived from a profit: `profit ÷ price-move`.
     *
     * Null when the move is smaller than [point] or zero, or when the result is not positive.
     */
    fun valuePerPriceUnitOf(
        side: OrderSide,
        openPrice: BigDecimal,
        currentPrice: BigDecimal,
        profit: BigDecimal,
        point: BigDecimal,
    ): BigDecimal? {
        // Multiplying by the direction makes a favourable move positive: a buy opened at 1.1000
        // and now at 1.1010 moves +0.0010, while a sell would move −0.0010.
        val move = currentPrice.subtract(openPrice).multiply(BigDecimal(direction(side)))
        // The zero check still matters when point is zero, since the size test alone would then
        // let a zero move reach the division.
        if (move.abs() < point || move.signum() == 0) return null
        // Example: a profit of 10 over a move of 0.0010 gives 10000, while a profit whose sign
        // disagrees with the move gives a negative ratio and is dropped.
        return profit.divide(move, MC).takeIf { it.signum() > 0 }
    }

    /**
     * Where the position would open: the market open price for a market order, the trigger for a
     * limit/stop. Null when market data or the trigger is missing.
     */
    fun entryOf(
        type: OrderType,
        side: OrderSide,
        market: MarketPrices?,
        trigger: BigDecimal?,
    ): BigDecimal? = when (type) {
        OrderType.MARKET -> market?.openPrice(side)
        OrderType.LIMIT, OrderType.STOP -> trigger
    }

    /**
     * Money at a price level: `(level − entry) × dir × valuePerPriceUnit`, negative on the loss
     * side and positive on the profit side.
     */
    fun money(
        level: BigDecimal,
        entry: BigDecimal,
        side: OrderSide,
        valuePerPriceUnit: BigDecimal,
    ): BigDecimal =
        level.subtract(entry).multiply(BigDecimal(direction(side))).multiply(valuePerPriceUnit)

    /** Pips between a level and the entry — always positive, regardless of side. */
    fun pips(level: BigDecimal, entry: BigDecimal, pipSize: BigDecimal): BigDecimal {
        if (pipSize.signum() == 0) return BigDecimal.ZERO
        return level.subtract(entry).abs().divide(pipSize, MC)
    }

    /** Percent move from the entry to a level, signed by price direction. */
    fun percent(level: BigDecimal, entry: BigDecimal): BigDecimal {
        if (entry.signum() == 0) return BigDecimal.ZERO
        // Example: an entry of 2000 and a level of 2010 give 0.5, and a level below the entry
        // gives a negative percent.
        return level.subtract(entry).multiply(HUNDRED).divide(entry, MC)
    }

    /** Every figure for a placed level; money is null without a scale. */
    fun figures(level: BigDecimal, basis: ProtectionBasis): LevelFigures {
        // Pips and percent are always computed; only the money figure depends on the scale.
        val money = basis.valuePerPriceUnit?.let {
            money(level, basis.entry, basis.side, it)
        }
        return LevelFigures(
            level,
            money,
            pips(level, basis.entry, basis.pipSize),
            percent(level, basis.entry),
        )
    }

    // ── Input → price ──────────────────────────────────────────────────────────

    /**
     * The price a money amount implies, or null when no positive money-per-price scale exists.
     */
    fun levelFromMoney(
        isStopLoss: Boolean,
        amount: BigDecimal,
        basis: ProtectionBasis,
    ): BigDecimal? {
        // A zero or negative scale is treated the same as a missing one.
        val perUnit = basis.valuePerPriceUnit?.takeIf { it.signum() > 0 } ?: return null
        // The amount's sign is dropped, because the stop or take decides the side. Example: 50 at
        // 100000 per unit is a distance of 0.0005, so a buy stop from 1.1000 lands at 1.0995.
        val distance = amount.abs().divide(perUnit, MC)
        return offset(isStopLoss, distance, basis)
    }

    /** The price a pip amount implies. */
    fun levelFromPips(isStopLoss: Boolean, pips: BigDecimal, basis: ProtectionBasis): BigDecimal =
        offset(isStopLoss, pips.abs().multiply(basis.pipSize), basis)

    /**
     * Converts [text] in the given [mode] to a price level for a stop-loss (or take-profit) field.
     *
     * Null means "not a usable number" (empty, unparsable, not positive, or not convertible
     * without a basis or scale).
     */
    fun resolve(
        isStopLoss: Boolean,
        mode: ProtectionMode,
        text: String,
        basis: ProtectionBasis?,
    ): BigDecimal? {
        // Non-positive numbers are rejected in every mode, so a price of 0 counts as no input. A
        // PRICE value is returned as typed, without rounding to digits.
        val value = text.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
        return when (mode) {
            ProtectionMode.PRICE -> value
            // Money and pips need a basis; without one they give null.
            ProtectionMode.MONEY -> basis?.let { levelFromMoney(isStopLoss, value, it) }
            ProtectionMode.PIPS -> basis?.let { levelFromPips(isStopLoss, value, it) }
        }
    }

    // ── Level → input text ─────────────────────────────────────────────────────

    /**
     * [level] expressed in [mode], as the text to write back into that field — null when the mode
     * cannot represent it (MONEY without a scale). Money and pips are magnitudes from the entry.
     */
    fun textOf(level: BigDecimal, mode: ProtectionMode, basis: ProtectionBasis): String? = when (mode) {
        ProtectionMode.PRICE -> level.toPriceString(basis.digits)
        ProtectionMode.MONEY -> basis.valuePerPriceUnit?.let {
            // The magnitude is shown, so a loss of −49.995 is written back as 50.00.
            money(level, basis.entry, basis.side, it).abs()
                .setScale(MONEY_DECIMALS, RoundingMode.HALF_UP).toPlainString()
        }
        ProtectionMode.PIPS -> pips(level, basis.entry, basis.pipSize)
            .setScale(PIP_DECIMALS, RoundingMode.HALF_UP).toPlainString()
    }

    // ── FAB prefill ────────────────────────────────────────────────────────────

    /**
     * A prefill distance: the minimum distance plus one pip, at least 10 pips, and at least
     * [suggested] when that is positive.
     */
    fun prefillDistance(minDistance: BigDecimal, pipSize: BigDecimal, suggested: BigDecimal?): BigDecimal {
        // Example: a minimum distance of 0.0005 and a pip size of 0.0001 give 0.0006. That is
        // raised to the 10-pip floor of 0.0010, then to a suggested 0.0020 when one is given.
        val floor = pipSize.multiply(BigDecimal(10))
        return minDistance.add(pipSize).max(floor).let { valid ->
            if (suggested != null && suggested.signum() > 0) valid.max(suggested) else valid
        }
    }

    /**
     * Where the FAB line goes: [distance] from the entry on the loss side for a stop, twice the
     * distance on the profit side for a take, clamped into [bounds].
     */
    fun prefill(
        isStopLoss: Boolean,
        basis: ProtectionBasis,
        distance: BigDecimal,
        bounds: PriceBounds?,
        point: BigDecimal,
    ): BigDecimal {
        // Doubling the take distance puts the take twice as far from the entry as the stop, a
        // ratio of 2 before clamping.
        val takeDistance = if (isStopLoss) distance else distance.add(distance)
        return clampInto(offset(isStopLoss, takeDistance, basis), bounds, point, basis.digits)
    }

    /**
     * Clamps a level into the bounds, falls back to [point] when the result is not positive, and
     * rounds to [digits].
     */
    fun clampInto(
        level: BigDecimal,
        bounds: PriceBounds?,
        point: BigDecimal,
        digits: Int,
    ): BigDecimal {
        var out = level
        // The maximum is applied before the minimum, so when both apply the minimum decides.
        bounds?.max?.let { if (out > it) out = it }
        bounds?.min?.let { if (out < it) out = it }
        // A level pushed to zero or below, such as a far sell take, falls back to one point so the
        // price stays positive; rounding comes after this.
        if (out.signum() <= 0) out = point
        return out.setScale(digits, RoundingMode.HALF_UP)
    }

    /** Reward distance divided by risk distance; null when the risk distance is zero. */
    fun riskReward(
        entry: BigDecimal,
        stopLoss: BigDecimal,
        takeProfit: BigDecimal,
    ): BigDecimal? {
        val risk = entry.subtract(stopLoss).abs()
        // An entry equal to the stop would mean dividing by zero, so no ratio is returned.
        if (risk.signum() == 0) return null
        val reward = takeProfit.subtract(entry).abs()
        // Example: an entry of 1.1000, a stop of 1.0990 and a take of 1.1020 give a risk of
        // 0.0010, a reward of 0.0020 and a ratio of 2.
        return reward.divide(risk, MC)
    }

    // ── internals ──────────────────────────────────────────────────────────────

    /**
     * The level a distance from the entry implies, oriented by side: a stop moves against the
     * trade direction, a take moves with it.
     */
    private fun offset(isStopLoss: Boolean, distance: BigDecimal, basis: ProtectionBasis): BigDecimal {
        // For a buy stop the sign is 1 × −1 = −1, below the entry, and a sell take is −1 × 1 = −1,
        // also below. A sell stop and a buy take go above the entry.
        val sign = direction(basis.side) * (if (isStopLoss) -1 else 1)
        return basis.entry.add(distance.multiply(BigDecimal(sign))).setScale(basis.digits, RoundingMode.HALF_UP)
    }
}
