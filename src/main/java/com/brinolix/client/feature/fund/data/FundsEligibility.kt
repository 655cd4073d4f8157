/*
 * Flattens a user's profile into the fields funds screens consult, reading the nested kyc and
 * flags members through of.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.VerificationLevel

/**
 * What a funds screen needs to know about the current user to decide which CTAs to show and why.
 *
 * Taken from the user's [MeDto]: the email state, the verification level, the `canDeposit` /
 * `canWithdraw` flags and the `nextSteps` list.
 */
data class FundsEligibility(
    val emailVerified: Boolean,
    val level: VerificationLevel,
    val canDeposit: Boolean,
    val canWithdraw: Boolean,
    val nextSteps: List<NextStep>,
) {
    /**
     * Fields are copied one-to-one without being combined, so canDeposit stays whatever me.flags
     * says even when emailVerified is false. Any cross-checking is left to callers.
     */
    companion object {
        /** Projects the eligibility a [MeDto] implies. */
        fun of(me: MeDto) = FundsEligibility(
            emailVerified = me.emailVerified,
            level = me.kyc.level,
            canDeposit = me.flags.canDeposit,
            canWithdraw = me.flags.canWithdraw,
            nextSteps = me.flags.nextSteps,
        )
    }
}
