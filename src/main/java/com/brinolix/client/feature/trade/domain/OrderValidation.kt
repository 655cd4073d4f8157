/*
 * Turns an order form, instrument rules and optional live prices into an OrderFormCheck. check
 * parses the volume and, for pending orders, the typed price, choosing LIMIT or STOP from where
 * that price sits against bid and ask. It then derives the entry, builds a ProtectionBasis from it
 * and hands the stop inputs to checkStops. Stop bounds are measured from the typed pending price,
 * or from the close reference for market orders. When no market is known, inputs that would
 * otherwise pass report NoReference rather than Valid.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType

import java.math.BigDecimal

/**
 * Validates an order form against the instrument's rules and keeps stop checks consistent with the
 * order's reference price (the close reference for market orders, the typed level for pending ones).
 */
object OrderValidation {
    // Open-ended bounds, used where no market reference is known.
    private val UNBOUNDED = PriceBounds(null, null)

    /**
     * Checks the form. [valuePerPriceUnit] is passed on to the protection basis that resolves
     * non-price stop inputs; it defaults to null.
     */
    fun check(
        form: OrderForm,
        rules: InstrumentRules,
        market: MarketPrices?,
        valuePerPriceUnit: BigDecimal? = null,
    ): OrderFormCheck {
        val volume = form.volumeText.toDecimalOrNull()
        val volumeError = rules.volume.check(volume)
        val minDistance = rules.minDistance
        // Both branches below assign every one of these; pendingType starts as null because only
        // the market-backed pending path sets it.
        var price: BigDecimal?; var pendingType: OrderType? = null; var priceCheck: LevelCheck?; var limitBounds: PriceBounds?; var stopBounds: PriceBounds?; var stopsReference: BigDecimal?
        if (form.pending) {
            // Both ranges are built whenever prices exist, so the result carries the allowed
            // ranges for either pending type.
            limitBounds = market?.let { StopsRules.pendingBounds(form.side, OrderType.LIMIT, it.bid, it.ask, minDistance) }
            stopBounds = market?.let { StopsRules.pendingBounds(form.side, OrderType.STOP, it.bid, it.ask, minDistance) }
            // Format-only pass against open bounds, checking the text and its digits before any
            // market-dependent check.
            val formatCheck = StopsRules.check(form.priceText, rules.digits, UNBOUNDED)
            // The typed value is kept only when the format passed, so price stays null for
            // malformed text.
            val typed = form.priceText.toDecimalOrNull().takeIf { formatCheck == LevelCheck.Valid }
            price = typed
            priceCheck = when {
                typed == null -> formatCheck
                // A well-formed price with no prices to compare against reports NoReference, and
                // pendingType stays null.
                market == null -> LevelCheck.NoReference
                else -> {
                    val pt = StopsRules.pendingTypeFor(form.side, typed, market.bid, market.ask)
                    pendingType = pt
                    // The non-null assertions hold because both bounds were built above from the
                    // same non-null market.
                    StopsRules.check(form.priceText, rules.digits, if (pt == OrderType.LIMIT) limitBounds!! else stopBounds!!)
                }
            }
            // Stops are measured from the typed level; when the price text failed this is null and
            // the stops get no bounds.
            stopsReference = typed
        } else {
            price = null
            pendingType = null
            priceCheck = null
            limitBounds = null
            stopBounds = null
            // Market orders measure stops from the close reference, which is null with no market.
            stopsReference = market?.let { StopsRules.closeReference(form.side, it.bid, it.ask) }
        }
        // Same fallback as OrderFormCheck.orderType, so the entry and the reported type agree.
        val effectiveType = if (form.pending) pendingType ?: OrderType.LIMIT else OrderType.MARKET
        val entry = ProtectionMath.entryOf(effectiveType, form.side, market, price)
        // Without an entry no basis exists, and that null basis is passed to checkStops.
        val basis = entry?.let {
            ProtectionBasis(form.side, it, rules.pipSize, rules.digits, valuePerPriceUnit)
        }
        return OrderFormCheck(
            volume = volume,
            volumeError = volumeError,
            price = price,
            pendingType = pendingType,
            priceCheck = priceCheck,
            limitBounds = limitBounds,
            stopBounds = stopBounds,
            stopsReference = stopsReference,
            entry = entry,
            stops = checkStops(form.side, stopsReference, form.stopLoss, form.takeProfit, rules, basis),
            hasMarket = market != null,
            pending = form.pending,
        )
    }

    /**
     * Checks the enabled stop-loss and take-profit inputs against the bounds derived from
     * [reference]. [basis] resolves non-price inputs to prices; pass `null` when no entry is known.
     */
    fun checkStops(
        side: OrderSide,
        reference: BigDecimal?,
        stopLoss: LevelInput,
        takeProfit: LevelInput,
        rules: InstrumentRules,
        basis: ProtectionBasis? = null,
    ): StopsCheck {
        // With no reference there are no bounds, and checkLevel then reports otherwise valid
        // inputs as NoReference.
        val bounds = reference?.let { StopsRules.stopBounds(side, it, rules.minDistance) }
        val slPrice = resolvedPrice(stopLoss, isStopLoss = true, basis)
        val tpPrice = resolvedPrice(takeProfit, isStopLoss = false, basis)
        return StopsCheck(
            stopLossBounds = bounds?.stopLoss,
            takeProfitBounds = bounds?.takeProfit,
            stopLoss = checkLevel(stopLoss, slPrice, rules.digits, bounds?.stopLoss),
            takeProfit = checkLevel(takeProfit, tpPrice, rules.digits, bounds?.takeProfit),
            stopLossPrice = slPrice,
            takeProfitPrice = tpPrice,
        )
    }

    /** The price a stop input resolves to against [basis], or `null` when the input is disabled. */
    fun resolvedPrice(input: LevelInput, isStopLoss: Boolean, basis: ProtectionBasis?): BigDecimal? {
        // A disabled input resolves to null and is later skipped by checkLevel.
        if (!input.enabled) return null
        return ProtectionMath.resolve(isStopLoss, input.mode, input.text, basis)
    }

    /**
     * Bounds and check for a typed pending entry of the given [type]; without a market a valid
     * entry reports `NoReference`.
     */
    fun checkPendingPrice(
        side: OrderSide,
        type: OrderType,
        text: String,
        rules: InstrumentRules,
        market: MarketPrices?,
    ): Pair<PriceBounds?, LevelCheck> {
        val bounds = market?.let { StopsRules.pendingBounds(side, type, it.bid, it.ask, rules.minDistance) }
        // With no market the text is checked against open bounds, and a pass is downgraded to
        // NoReference.
        return bounds to
            StopsRules.check(text, rules.digits, bounds ?: UNBOUNDED).let { if (bounds == null && it == LevelCheck.Valid) LevelCheck.NoReference else it }
    }

    /**
     * Checks one stop input: in PRICE mode the typed text itself; in other modes a positive typed
     * value is required and the resolved price is checked against the bounds.
     * Disabled → `null`.
     */
    private fun checkLevel(input: LevelInput, price: BigDecimal?, digits: Int, bounds: PriceBounds?): LevelCheck? {
        if (!input.enabled) return null
        if (input.mode == ProtectionMode.PRICE) {
            val format = StopsRules.check(input.text, digits, bounds ?: UNBOUNDED)
            // In PRICE mode a well-formed level with no bounds reports NoReference instead of
            // Valid.
            return if (bounds == null && format == LevelCheck.Valid) LevelCheck.NoReference else format
        }
        val typed = input.text.toDecimalOrNull()
        // Non-price modes need a strictly positive number, so zero, negatives and unparseable text
        // all report NotANumber.
        if (typed == null || typed.signum() <= 0) return LevelCheck.NotANumber
        // Positive text for which resolve gave no price reports NoReference.
        if (price == null) return LevelCheck.NoReference
        // A resolved price at or below zero is out of bounds even when no bounds are known, using
        // open bounds in that case.
        if (price.signum() <= 0) return LevelCheck.OutOfBounds(bounds ?: UNBOUNDED)
        if (bounds == null) return LevelCheck.NoReference
        // The failing bounds are attached to OutOfBounds so the caller can show the allowed range.
        return if (bounds.contains(price)) LevelCheck.Valid else LevelCheck.OutOfBounds(bounds)
    }
}
