/*
 * Defines fixed relative volume steps, applies them to a current volume through
 * VolumeRules.normalize, and decides whether a chip would change anything.
 */
package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal
import java.math.RoundingMode

/** Relative +/- volume steps and how to apply them. */
object VolumeChips {
    val DECREASES: List<BigDecimal> = listOf("-0.5", "-0.1", "-0.01").map(::BigDecimal)
    val INCREASES: List<BigDecimal> = listOf("0.01", "0.1", "0.5").map(::BigDecimal)

    /** A missing or non-positive current volume starts from the rules' minimum. */
    fun apply(current: BigDecimal?, delta: BigDecimal, rules: VolumeRules): BigDecimal {
        // With no positive current volume, the delta is ignored and the normalized minimum is
        // returned.
        val base = current?.takeIf { it.signum() > 0 }?.let(rules::normalize) ?: return rules.normalize(rules.min)
        // The rounding direction follows the sign of the delta, rounding up for increases and down
        // for decreases.
        val roundingMode = if (delta.signum() > 0) RoundingMode.CEILING else RoundingMode.FLOOR
        return rules.normalize(base + delta, roundingMode)
    }

    fun canApply(current: BigDecimal?, delta: BigDecimal, rules: VolumeRules): Boolean {
        val normalizedCurrent = current?.takeIf { it.signum() > 0 }?.let(rules::normalize) ?: return true
        // compareTo ignores scale, so 0.10 and 0.1 count as equal and a chip that leaves the value
        // unchanged is reported as not applicable.
        return apply(normalizedCurrent, delta, rules).compareTo(normalizedCurrent) != 0
    }

    /**
     * 0.50 becomes "+0.5", while -0.1 keeps its own minus sign from toPlainString.
     */
    fun label(delta: BigDecimal): String =
        (if (delta.signum() > 0) "+" else "") + delta.stripTrailingZeros().toPlainString()
}
