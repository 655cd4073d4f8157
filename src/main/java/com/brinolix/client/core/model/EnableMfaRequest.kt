/*
 * Carries a challenge ID, a code and an MfaMethod as one serializable request body.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EnableMfaRequest(
    val challengeId: String,
    val code: String,
    val method: MfaMethod,
)
