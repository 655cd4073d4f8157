/*
 * Immutable state for a code login screen: the email and its error, the challenge, the typed code,
 * the loading flag and when resending is allowed.
 */
package com.brinolix.client.feature.auth.login

import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.feature.auth.ui.UiText

import java.time.Instant

data class CodeLoginUiState(
    val email: String = "",
    val emailError: UiText? = null,
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val error: UiText? = null,
    val loading: Boolean = false,
    val resendAvailableAt: Instant? = null,
)
