/*
 * Estimates the bonus a USD deposit would earn under an offer. It returns null when the offer is
 * absent or unavailable, when the currency is not USD, or when any numeric string fails to parse.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.BonusOfferDto
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Bonus estimate: percent×amount/100, capped by the
 * remaining balance, rounded DOWN to cents.
 */
object BonusRules {
    private val HUNDRED = BigDecimal(100)

    fun estimate(offer: BonusOfferDto?, amount: String, currency: String): BigDecimal? {
        if (offer == null || !offer.available || currency != "USD") return null
        val value = AmountRules.parse(amount) ?: return null
        val minDeposit = offer.minDepositUsd.toBigDecimalOrNull() ?: return null
        val percent = offer.percent.toBigDecimalOrNull() ?: return null
        val remaining = offer.remainingUsd.toBigDecimalOrNull() ?: return null
        if (value < minDeposit || value.signum() <= 0) return null
        // Example: 250 at 10% with 20 remaining gives 25, which is capped to 20.00. Rounding is
        // DOWN, so 12.345 becomes 12.34.
        return (value * percent).divide(HUNDRED)
            .min(remaining)
            .setScale(AmountRules.DECIMALS, java.math.RoundingMode.DOWN)
    }

    /**
     * Drops trailing zeros, so "10.0" shows as "10"; unparseable text is returned unchanged.
     */
    fun percentText(percent: String): String =
        percent.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: percent
}
