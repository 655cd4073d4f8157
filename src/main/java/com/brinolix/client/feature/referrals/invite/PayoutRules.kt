/*
 * Maps a referral summary to a single payout availability by checking cases in a fixed order, so
 * the first match wins.
 */
package com.brinolix.client.feature.referrals.invite

import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.feature.referrals.ui.ReferralFormat
import java.math.BigDecimal

/** Decides whether a payout can be requested for the available amount, and if not, why. */
internal object PayoutRules {
    fun availability(summary: ReferralSummaryDto): PayoutAvailability {
        // A null parse result counts as zero.
        val available = ReferralFormat.decimal(summary.earnings.available) ?: BigDecimal.ZERO
        val minimum = ReferralFormat.decimal(summary.minPayout) ?: BigDecimal.ZERO
        return when {
            summary.canPayout && available > BigDecimal.ZERO -> PayoutAvailability.Ready(available)
            // Partners land here before any amount checks unless they are already payable.
            summary.isPartner -> PayoutAvailability.PaidByStaff
            available <= BigDecimal.ZERO -> PayoutAvailability.NothingAvailable
            // For example, available 30 and minimum 50 yield BelowMinimum(20).
            available < minimum -> PayoutAvailability.BelowMinimum(minimum - available)
            else -> PayoutAvailability.Unavailable
        }
    }
}
