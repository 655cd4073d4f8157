/*
 * Five exclusive outcomes for an exhaustive when; only BelowMinimum and Ready carry a BigDecimal,
 * as missing and amount.
 */
package com.brinolix.client.feature.referrals.invite

import java.math.BigDecimal

/** Payout state, computed from the referral summary. */
sealed interface PayoutAvailability {
    data object Unavailable : PayoutAvailability

    data object PaidByStaff : PayoutAvailability

    data object NothingAvailable : PayoutAvailability

    data class BelowMinimum(val missing: BigDecimal) : PayoutAvailability

    data class Ready(val amount: BigDecimal) : PayoutAvailability
}
