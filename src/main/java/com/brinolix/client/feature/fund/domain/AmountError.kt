/*
 * The reasons an amount is rejected, in the order check tests them; the limit cases carry the
 * bound that was broken so a message can quote it.
 */
package com.brinolix.client.feature.fund.domain

import java.math.BigDecimal

/** Why an amount is unusable. */
sealed interface AmountError {
    data object Required : AmountError
    data object Invalid : AmountError
    data object TooManyDecimals : AmountError
    data class BelowMin(val min: BigDecimal) : AmountError
    data class AboveMax(val max: BigDecimal) : AmountError
    data class AboveAvailable(val available: BigDecimal) : AmountError

    /** Method fee would leave nothing (or less) to deposit. */
    data object FeeNotBelowAmount : AmountError
}
