/*
 * Immutable snapshot of the MFA code screen: delivery method, masked destination, expected code
 * length, typed code, error, in-flight flags and resend cooldown instant.
 */
package com.brinolix.client.feature.auth.login

import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.feature.auth.ui.DEFAULT_CODE_LENGTH
import com.brinolix.client.feature.auth.ui.UiText

import java.time.Instant

data class MfaUiState(
    val method: MfaMethod = MfaMethod.EMAIL_OTP,
    val destination: String? = null,
    val codeLength: Int = DEFAULT_CODE_LENGTH,
    val code: String = "",
    val error: UiText? = null,
    val verifying: Boolean = false,
    val resending: Boolean = false,
    val resendAvailableAt: Instant? = null,
)
