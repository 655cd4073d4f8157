/*
 * Enumerates the program terms that can be shown to a user; ProgramRules builds them in display
 * order, and some carry values such as a rate, hold days or a minimum.
 */
package com.brinolix.client.feature.referrals.invite

/**
 * What the affiliate program pays commission on, derived from the referral summary.
 */
internal sealed interface ProgramRule {
    data class PerLot(val rate: String, val partner: Boolean) : ProgramRule
    data object FriendVerified : ProgramRule
    data object FriendFunded : ProgramRule
    data class HoldDays(val days: Int) : ProgramRule
    data class MinimumPayout(val minimum: String) : ProgramRule
    data object Exclusions : ProgramRule

    /** Partners are paid out by staff; no verification, hold or minimum rules are listed for them. */
    data object PaidByStaff : ProgramRule

    /** Used when there is no hold period. */
    data object NoHold : ProgramRule
}
