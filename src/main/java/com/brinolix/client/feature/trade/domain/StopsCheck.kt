package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/**
 * The Stop Loss / Take Profit validation result: one [PriceBounds] per side plus a [LevelCheck]
 * verdict for each of the two levels.
 *
 * A side's verdict is `null` when that level is not checked; such a side does not count as an error.
 */
data class StopsCheck(
    /** Allowed price range for the Stop Loss, or `null`. */
    val stopLossBounds: PriceBounds?,
    /** Allowed price range for the Take Profit, or `null`. */
    val takeProfitBounds: PriceBounds?,
    /** Verdict for the Stop Loss, or `null` when it is not checked. */
    val stopLoss: LevelCheck?,
    /** Verdict for the Take Profit, or `null` when it is not checked. */
    val takeProfit: LevelCheck?,
    /** Stop Loss price, or `null`. */
    val stopLossPrice: BigDecimal? = null,
    /** Take Profit price, or `null`. */
    val takeProfitPrice: BigDecimal? = null,
) {
    /**
     * `true` when no checked level is in error. Absent verdicts do not count as errors.
     */
    val isValid: Boolean
        get() = (stopLoss == null || stopLoss == LevelCheck.Valid) &&
            (takeProfit == null || takeProfit == LevelCheck.Valid)
}
