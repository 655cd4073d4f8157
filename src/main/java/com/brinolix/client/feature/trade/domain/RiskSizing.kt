/*
 * Turns a risk budget into an order volume in three chained steps. riskMoney resolves the budget
 * as money, and valuePerPriceUnitPerLot scales a quoted value to one lot. volumeFor then divides
 * the budget by the loss per lot at the stop and fits the quotient to the symbol's volume rules.
 * All arithmetic is BigDecimal, and missing inputs come back as null or RiskSize.Unknown rather
 * than as zero.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Pure risk-sizing math.
 *
 * Every result is advisory: nothing here places, queues, or persists an order on its own.
 */
object RiskSizing {

    /**
     * Division keeps 16 significant digits with HALF_EVEN rounding, so a non-terminating quotient
     * such as 1/3 is rounded instead of throwing.
     */
    private val MC = MathContext.DECIMAL64
    private val HUNDRED = BigDecimal(100)

    /**
     * The monetary risk implied by a [unit]/[amount] pair against [equity].
     * Non-positive or unknown inputs yield `null` (a non-risk state, not zero).
     * [RiskUnit.PERCENT_OF_EQUITY] requires a known, positive [equity] too.
     */
    fun riskMoney(amount: BigDecimal?, unit: RiskUnit, equity: BigDecimal?): BigDecimal? {
        if (amount == null || amount.signum() <= 0) return null
        return when (unit) {
            RiskUnit.MONEY ->
                amount
            RiskUnit.PERCENT_OF_EQUITY -> {
                val eq = equity?.takeIf { it.signum() > 0 } ?: return null
                // Example: 2 percent of equity 5000 gives 5000 × 2 / 100 = 100.
                eq.multiply(amount).divide(HUNDRED, MC)
            }
        }
    }

    /**
     * Monetary value of one lot moving one price unit: `valuePerPriceUnit / volume`.
     * `null` when the inputs are unknown/invalid or the result is not positive.
     */
    fun valuePerPriceUnitPerLot(valuePerPriceUnit: BigDecimal?, volume: BigDecimal?): BigDecimal? {
        if (valuePerPriceUnit == null || volume == null || volume.signum() <= 0) return null
        // Example: 10 per price unit quoted for volume 0.1 gives 100 per lot; a zero or negative
        // quote gives null.
        val perLot = valuePerPriceUnit.divide(volume, MC)
        return perLot.takeIf { it.signum() > 0 }
    }

    /**
     * The largest volume whose stop loss would lose no more than [riskMoney], normalized by
     * the symbol's [rules]. Returns a [RiskSize] for every outcome so the UI can render a
     * distinct indication for each.
     */
    fun volumeFor(
        riskMoney: BigDecimal?,
        entry: BigDecimal?,
        stopLoss: BigDecimal?,
        valuePerPriceUnitPerLot: BigDecimal?,
        rules: VolumeRules,
    ): RiskSize {
        if (riskMoney == null || entry == null || stopLoss == null || valuePerPriceUnitPerLot == null) {
            return RiskSize.Unknown
        }
        // abs() makes the distance the same for either side; an entry equal to the stop gives zero
        // loss per lot and so Unknown.
        val distance = entry.subtract(stopLoss).abs()
        val lossPerLot = distance.multiply(valuePerPriceUnitPerLot)
        if (lossPerLot.signum() <= 0) return RiskSize.Unknown

        // Example: budget 100, distance 0.0050 and 100000 per lot give 500 loss per lot and 0.2
        // lots; with step 0.01 the floor division yields 20 steps, so 0.20, risking exactly
        // 100.00.
        val maxVolume = riskMoney.divide(lossPerLot, MC)
        // Round DOWN to the step so we never exceed the risk budget.
        val stepped = maxVolume.divide(rules.step, 0, RoundingMode.FLOOR).multiply(rules.step)
        // Example: a budget of 3 gives 0.006 lots, which floors to 0 steps; with min 0.01 this
        // returns BelowMinimum carrying 0.01 and the 5.00 that the minimum would risk.
        if (stepped < rules.min) {
            return RiskSize.BelowMinimum(rules.min, rules.min.multiply(lossPerLot).setScale(2, RoundingMode.HALF_UP))
        }
        // Capping at the maximum after stepping can only lower the volume, so the actual risk
        // never exceeds the budget.
        val capped = stepped.min(rules.max)
        val volume = rules.normalize(capped, RoundingMode.FLOOR)
        val actualRisk = volume.multiply(lossPerLot).setScale(2, RoundingMode.HALF_UP)
        return RiskSize.Sized(volume = volume, risk = actualRisk)
    }
}
