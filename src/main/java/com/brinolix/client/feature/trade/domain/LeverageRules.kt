/*
 * Leverage control rules with no state: options builds the slider's value list,
 * needsRiskConfirmation gates raises on real accounts, and marginPercent turns a 1:N value into a
 * margin percent.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.AccountType
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Pure rules behind the leverage control: the ceiling and the safety
 * predicates around the pick.
 */
object LeverageRules {
    /** The slider's ceiling — 1:1000. */
    const val CEILING: Int = 1000

    /**
     * The options the slider renders: the offered values plus the current one,
     * bounded to `1..CEILING`, without duplicates and sorted ascending.
     */
    fun options(offered: List<Int>, current: Int): List<Int> =
        (offered + current).filter { it in 1..CEILING }.distinct().sorted()

    /** Raising above the stored value on a real account needs explicit risk confirmation. */
    fun needsRiskConfirmation(type: AccountType, current: Int, selected: Int): Boolean =
        type == AccountType.REAL && selected > current

    /**
     * Margin rate as percent of the position notional for a leverage value:
     * 1:100 → 1%, 1:500 → 0.2%, 1:N → 100/N, rounded half-up to two decimals
     * with trailing zeros stripped. Throws for a value below 1.
     */
    fun marginPercent(leverage: Int): BigDecimal {
        // Zero and negatives throw IllegalArgumentException here, which also keeps the divide
        // below from dividing by zero.
        require(leverage >= 1) { "Leverage is 1:N with N >= 1" }
        // Dividing at two decimals and then stripping zeros gives 100/3 → 33.33 and 100/8 → 12.5,
        // but 100/1 → 100.00 → 1E+2, so callers printing it need toPlainString.
        return BigDecimal(PERCENT)
            .divide(BigDecimal(leverage), PERCENT_DECIMALS, RoundingMode.HALF_UP)
            .stripTrailingZeros()
    }

    private const val PERCENT = 100
    private const val PERCENT_DECIMALS = 2
}
