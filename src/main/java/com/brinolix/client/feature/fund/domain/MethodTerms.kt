/*
 * Parses a payment method's string limits and fees into BigDecimal values. isFree uses signum, so
 * a fee given as "0.00" counts as zero even though BigDecimal equals would tell 0.00 apart from 0.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.PaymentMethodDto
import java.math.BigDecimal

/** One method's limits and fee, decoded from a [PaymentMethodDto]. */
data class MethodTerms(
    val min: BigDecimal,
    val max: BigDecimal,
    val feeFixed: BigDecimal,
    val feePercent: BigDecimal,
) {
    /** True when both the fixed and the percentage fee are zero. */
    val isFree: Boolean
        get() = feeFixed.signum() == 0 && feePercent.signum() == 0

    companion object {
        /** Null when any number is malformed. */
        fun of(method: PaymentMethodDto): MethodTerms? {
            // Any single failed parse rejects the whole method: minAmount "10" with feePercent ""
            // gives null, not terms with a zero fee.
            val min = method.minAmount.toBigDecimalOrNull() ?: return null
            val max = method.maxAmount.toBigDecimalOrNull() ?: return null
            val feeFixed = method.feeFixed.toBigDecimalOrNull() ?: return null
            val feePercent = method.feePercent.toBigDecimalOrNull() ?: return null
            return MethodTerms(min, max, feeFixed, feePercent)
        }
    }
}
