/*
 * Turns string inputs into a money amount for a full or proportional position close, with the
 * parsing rules and rounding kept in one function.
 */
package com.brinolix.client.feature.trade.portfolio

import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Estimates the amount for a (possibly partial) close from an open position's [profit]: the profit is
 * shared out in proportion to [closeVolume] over [openVolume] and rounded to two decimals. A missing,
 * unparseable or non-positive [closeVolume] means a full close. Returns null when [profit] or a
 * positive [openVolume] can't be read.
 */
object CloseAmount {

    fun of(profit: String?, openVolume: String, closeVolume: String?): BigDecimal? {
        profit ?: return null
        val profitValue = profit.toDecimalOrNull() ?: return null
        // Requiring a positive open volume also rules out division by zero in the partial branch.
        val openValue = openVolume.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
        // No usable close volume closes the whole position.
        val closeValue = when {
            closeVolume == null -> openValue
            else -> closeVolume.toDecimalOrNull()?.takeIf { it.signum() > 0 } ?: openValue
        }
        // Full close → the profit is the close amount as-is.
        val share = if (closeValue.compareTo(openValue) == 0) {
            // `compareTo` ignores scale, so a close volume of 1.0 against an open volume of 1.00
            // is treated as a full close.
            profitValue
        } else {
            // Partial close: proportion the profit by the closed fraction, with extra precision
            // before the final rounding.
            profitValue.multiply(closeValue).divide(openValue, 6, RoundingMode.HALF_UP)
        }
        // Example: profit 10.00, open 3 and close 1 give 3.333333 at scale 6, which rounds to
        // 3.33.
        return share.setScale(MONEY_SCALE, RoundingMode.HALF_UP)
    }

    /**
     * Two decimal places for the returned money amount.
     */
    private const val MONEY_SCALE = 2
}
