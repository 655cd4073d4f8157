/*
 * Immutable snapshot of the two-factor security screen state, where SMS eligibility is recomputed
 * from the loaded account on every read instead of being stored.
 */
package com.brinolix.client.feature.profile.security

import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.feature.profile.ui.UiText
import java.time.Instant

/**
 * Defaults describe the state before the account loads: email OTP selected, no challenge, empty
 * code, not busy, and smsAvailable false while me is null.
 */
data class TwoFactorUiState(
    val me: MeDto? = null,
    val method: MfaMethod = MfaMethod.EMAIL_OTP,
    val action: TwoFactorAction? = null,
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val error: UiText? = null,
    val busy: Boolean = false,
    val resendAvailableAt: Instant? = null,
) {
    // SMS can only be used once the account has a verified phone number
    val smsAvailable: Boolean
        get() = me?.let { it.phone != null && it.phoneVerified } ?: false
}
