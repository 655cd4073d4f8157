/*
 * Builds the ordered rule list for a summary: always the per-lot rate first and exclusions last,
 * with either the non-partner conditions or a single staff-paid entry between them.
 */
package com.brinolix.client.feature.referrals.invite

import com.brinolix.client.core.model.ReferralSummaryDto

internal object ProgramRules {
    fun of(summary: ReferralSummaryDto): List<ProgramRule> = buildList {
        add(ProgramRule.PerLot(summary.commissionPerLot, summary.isPartner))

        if (!summary.isPartner) {
            if (summary.requireVerified) add(ProgramRule.FriendVerified)
            if (summary.requireFunded) add(ProgramRule.FriendFunded)
            // A zero or negative hold becomes NoHold.
            add(if (summary.holdDays > 0) ProgramRule.HoldDays(summary.holdDays) else ProgramRule.NoHold)
            add(ProgramRule.MinimumPayout(summary.minPayout))
        } else {
            add(ProgramRule.PaidByStaff)
        }

        add(ProgramRule.Exclusions)
    }
}
