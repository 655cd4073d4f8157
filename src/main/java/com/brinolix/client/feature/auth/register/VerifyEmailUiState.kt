package com.brinolix.client.feature.auth.register

import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.feature.auth.ui.UiText
import java.time.Instant

/** State of the email-verification step. */
data class VerifyEmailUiState(
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val error: UiText? = null,
    val sending: Boolean = false,
    val verifying: Boolean = false,
    val resendAvailableAt: Instant? = null,
)
