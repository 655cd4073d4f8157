package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Public wire shape for an issued OTP challenge.
 *
 * The plain code is not part of this DTO. The client sees the opaque challengeId, the masked destination,
 * policy hints (expiry / resend timing / code length) and the purpose. The code entered by the user is
 * carried by [OtpProof].
 */
@Serializable
data class OtpChallengeDto(
    val challengeId: String,
    val purpose: OtpPurpose,
    val channel: OtpChannel,
    /** Destination with most characters hidden. */
    val maskedDestination: String,
    /** Length of the code the user types. */
    val codeLength: Int,
    /** Time at which the challenge expires. */
    val expiresAt: String,
    /** Time from which a resend is allowed. */
    val resendAvailableAt: String
)
