package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Confirmation evidence: the challenge and the code entered for it.
 */
@Serializable
data class OtpProof(
    val challengeId: String,
    val code: String
)
