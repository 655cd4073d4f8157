package com.brinolix.client.feature.trade.domain

import java.math.BigDecimal

/**
 * Outcome of risk sizing: a usable size, a size below the minimum volume, or unknown.
 */
sealed interface RiskSize {
    /** A usable size: place [volume] and expect [risk] if the stop is hit. */
    data class Sized(val volume: BigDecimal, val risk: BigDecimal) : RiskSize

    /** The computed size is below the minimum; [riskAtMinimum] is what the minimum would risk. */
    data class BelowMinimum(val minVolume: BigDecimal, val riskAtMinimum: BigDecimal) : RiskSize

    /** Not enough information to size. */
    data object Unknown : RiskSize
}
