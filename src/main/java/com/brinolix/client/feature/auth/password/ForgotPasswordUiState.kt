/*
 * Holds the immutable screen state for a password reset, covering the current step, entered
 * values, per-field and general errors, busy flags and resend timing.
 */
package com.brinolix.client.feature.auth.password

import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.feature.auth.ui.UiText
import java.time.Instant

/**
 * The defaults describe a fresh form at the EMAIL step, with nothing entered, no challenge, no
 * errors and no resend time set.
 */
data class ForgotPasswordUiState(
    val step: ResetStep = ResetStep.EMAIL,
    val email: String = "",
    val emailError: UiText? = null,
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val codeError: UiText? = null,
    val newPassword: String = "",
    val passwordError: UiText? = null,
    val error: UiText? = null,
    val loading: Boolean = false,
    val resending: Boolean = false,
    val resendAvailableAt: Instant? = null,
)
