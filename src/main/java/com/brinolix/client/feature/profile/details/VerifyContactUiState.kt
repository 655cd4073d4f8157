/*
 * Immutable snapshot that the view model replaces through copy; sending and verifying mark
 * in-flight requests, and a null challenge blocks verify.
 */
package com.brinolix.client.feature.profile.details

import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.core.model.OtpChannel
import com.brinolix.client.feature.profile.ui.UiText
import java.time.Instant

data class VerifyContactUiState(
    val channel: OtpChannel = OtpChannel.EMAIL,
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val error: UiText? = null,
    val sending: Boolean = false,
    val verifying: Boolean = false,
    val resendAvailableAt: Instant? = null,
)
