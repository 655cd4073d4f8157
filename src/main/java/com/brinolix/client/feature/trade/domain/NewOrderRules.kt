/*
 * Validates a new-order ticket and works out helper values for it, as pure functions of the
 * instrument rules, the live prices and the clock, with no shared state. `check` gives a market
 * order a volume check plus stop checks for both sides. A pending order goes through
 * `pendingPrice`, then gets its stops measured from the validated trigger price and its expiry
 * tested. The other functions stand alone: a default trigger price, one-pip stepping, the side a
 * stop level implies, pip and money estimates, and mapping between expiry kinds and choices.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant

/**
 * Validation and helper calculations for the new-order ticket: given the [InstrumentRules],
 * the live [MarketPrices] and the current time, decide validity and compute level estimates.
 * Decimal inputs arrive as text and are worked on as [BigDecimal].
 */
object NewOrderRules {

    /** All expiry kinds, in declaration order. */
    val EXPIRY_KINDS: List<ExpiryKind> = ExpiryKind.entries

    /**
     * Validate an order [input] against the [rules] and the live [market] prices at [now].
     *
     * Market orders have their stops checked for both sides against the side's close reference;
     * pending orders check the trigger price and then the stops against that price for the
     * order's own side.
     */
    fun check(
        input: NewOrderInput,
        rules: InstrumentRules,
        market: MarketPrices?,
        now: Instant,
    ): NewOrderCheck {
        // Volume text that does not parse becomes null, and that null still goes to the volume
        // check and into the result.
        val volume = input.volumeText.toDecimalOrNull()
        // A level counts as entered only when its text is non-blank, so whitespace-only text means
        // "no level".
        val sl = LevelInput(input.stopLossText.isNotBlank(), input.stopLossText)
        val tp = LevelInput(input.takeProfitText.isNotBlank(), input.takeProfitText)

        // Stops for one side, measured from that side's close reference (when prices are known).
        fun stops(side: OrderSide): StopsCheck = OrderValidation.checkStops(
            side,
            market?.let { StopsRules.closeReference(side, it.bid, it.ask) },
            sl,
            tp,
            rules,
        )

        // A market order has no side chosen yet, so stops are checked for both sides and the
        // trigger-price fields stay null. Expiry is reported valid without being checked, and the
        // last flag records whether prices were known.
        if (!input.type.pending) {
            return NewOrderCheck(
                volume,
                rules.volume.check(volume),
                null,
                null,
                null,
                stops(OrderSide.BUY),
                stops(OrderSide.SELL),
                true,
                market != null,
            )
        }

        // Pending order: price band + its own validator.
        val side = requireNotNull(input.type.side)
        val (bounds, priceCheck) = pendingPrice(input.type, input.priceText, rules, market)
        // The price is kept only when the trigger check is Valid, so an invalid or unparsable
        // trigger gives the stop check a null reference.
        val price = input.priceText.toDecimalOrNull()?.takeIf { priceCheck == LevelCheck.Valid }
        // Only the order's own side receives this result; the other side's slot in the result is
        // null.
        val stopVal = OrderValidation.checkStops(side, price, sl, tp, rules)
        val volumeCheck = rules.volume.check(volume)
        return NewOrderCheck(
            volume,
            volumeCheck,
            bounds,
            priceCheck,
            price,
            if (side == OrderSide.BUY) stopVal else null,
            if (side == OrderSide.SELL) stopVal else null,
            isValidExpiry(input.expiry, now),
            market != null,
        )
    }

    /** The allowed pending-price band for [type] and the check of [text] against it. */
    fun pendingPrice(
        type: NewOrderType,
        text: String,
        rules: InstrumentRules,
        market: MarketPrices?,
    ): Pair<PriceBounds?, LevelCheck> {
        // Throws IllegalArgumentException for MARKET. Every pending entry carries a side, which is
        // what the `!!` below relies on.
        require(type.pending) { "Market orders have no trigger price" }
        return OrderValidation.checkPendingPrice(type.side!!, type.apiType, text, rules, market)
    }

    /**
     * A suggested default trigger price, offset from the side's open price by 2×min-distance
     * (or 10 pips, whichever is larger). BUY STOP and SELL LIMIT sit above it, SELL STOP and
     * BUY LIMIT below.
     */
    fun suggestedPrice(
        type: NewOrderType,
        rules: InstrumentRules,
        market: MarketPrices,
    ): BigDecimal {
        require(type.pending) { "Market orders have no trigger price" }
        // Example: minDistance 0.0005 and pipSize 0.0001 give minDist 0.0010 and tenPips 0.0010,
        // so the offset is 0.0010. On a tie either value serves.
        val minDist = rules.minDistance.add(rules.minDistance)
        val tenPips = rules.pipSize.multiply(BigDecimal.TEN)
        val offset = if (minDist >= tenPips) minDist else tenPips
        val basis = market.openPrice(type.side!!)
        // This parses as (side == BUY) == (apiType == STOP), which is true for BUY_STOP and
        // SELL_LIMIT. Example: SELL_LIMIT with an open price of 1.1000 and an offset of 0.0010
        // gives 1.1010.
        val sideOffset = if (type.side == OrderSide.BUY == (type.apiType == OrderType.STOP)) {
            basis.add(offset)
        } else {
            basis.subtract(offset)
        }
        return sideOffset.setScale(rules.digits, RoundingMode.HALF_UP)
    }

    /** Bump a decimal price [text] by one pip up (+) or down (-), normalized to digits. */
    fun stepPrice(text: String, direction: Int, rules: InstrumentRules): BigDecimal? {
        // Returns null for text that is unparsable, zero or negative.
        val value = text.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
        val step = rules.pipSize
        // Any direction that is not positive, including 0, steps down.
        val next = if (direction > 0) value.add(step) else value.subtract(step)
        // Example: 0.0001 stepped down by a 0.0001 pip reaches zero, so the result is null rather
        // than a non-positive price.
        return next.takeIf { it.signum() > 0 }?.setScale(rules.digits, RoundingMode.HALF_UP)
    }

    /**
     * The side a stop level implies: a stop loss below bid (or take profit above ask) belongs to
     * a BUY, the reverse to a SELL; a level between bid and ask implies nothing.
     */
    fun impliedSide(isStopLoss: Boolean, level: BigDecimal, market: MarketPrices): OrderSide? {
        // The comparisons are strict, so a level exactly at bid or ask, or between them, implies
        // no side.
        val below = level < market.bid
        val above = level > market.ask
        if (!below && !above) return null
        // Example: with bid 1.1000 and ask 1.1002, a stop loss at 1.0990 is below, and below
        // equals isStopLoss, so the result is BUY. A take profit at 1.1010 is also BUY, because
        // below and isStopLoss are both false.
        val buyHand = below == isStopLoss
        return if (buyHand) OrderSide.BUY else OrderSide.SELL
    }

    /** The distance in pips from [entry] to [level] for [side], and its money value when [pipValue] is known. */
    fun estimate(
        side: OrderSide,
        entry: BigDecimal,
        level: BigDecimal,
        pipSize: BigDecimal,
        pipValue: BigDecimal?,
    ): LevelEstimate {
        // Distance is positive when the level lies in the side's favourable direction. Example:
        // BUY from entry 1.1000 to level 1.0980 with pip 0.0001 gives -0.0020, which is -20.0
        // pips.
        val distance = if (side == OrderSide.BUY) level.subtract(entry) else entry.subtract(level)
        val pips = distance.divide(pipSize, 1, RoundingMode.HALF_UP)
        // Money uses an 8-decimal pip count before multiplying, so rounding happens once, at 2
        // places. In the example above, a pipValue of 10 gives -200.00. A null pipValue gives null
        // money.
        val money = pipValue?.let { pv ->
            distance.divide(pipSize, 8, RoundingMode.HALF_UP).multiply(pv)
                .setScale(2, RoundingMode.HALF_UP)
        }
        return LevelEstimate(pips, money)
    }

    // ---- Expiry ----

    /** The choice for [kind]; a specified expiry without a time falls back to good-till-cancelled. */
    fun expiryChoice(kind: ExpiryKind, specified: Instant?): ExpiryChoice = when (kind) {
        ExpiryKind.GTC -> ExpiryChoice.GoodTillCancelled
        ExpiryKind.TODAY -> ExpiryChoice.Today
        // A SPECIFIED kind without an instant yields good-till-cancelled rather than a custom
        // expiry.
        ExpiryKind.SPECIFIED -> specified?.let { ExpiryChoice.Custom(it) } ?: ExpiryChoice.GoodTillCancelled
    }

    /**
     * OneWeek maps to SPECIFIED, so passing it back through `expiryChoice` gives Custom or GTC,
     * never OneWeek.
     */
    fun kindOf(choice: ExpiryChoice): ExpiryKind = when (choice) {
        ExpiryChoice.GoodTillCancelled -> ExpiryKind.GTC
        ExpiryChoice.Today -> ExpiryKind.TODAY
        ExpiryChoice.OneWeek, is ExpiryChoice.Custom -> ExpiryKind.SPECIFIED
    }

    /** The wire `expiresAt` for [choice], at [now]. */
    fun expiresAt(choice: ExpiryChoice, now: Instant): String? =
        ExpiryRules.expiresAt(choice, now)?.let { it.toString() }

    /** Whether a custom expiry is valid against the current clock. */
    fun isValidExpiry(choice: ExpiryChoice, now: Instant): Boolean =
        choice !is ExpiryChoice.Custom || ExpiryRules.isValidCustom(choice.at, now)
}
