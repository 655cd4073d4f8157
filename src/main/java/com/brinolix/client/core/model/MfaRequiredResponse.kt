/*
 * A LoginResponse subtype, serialized under the name MFA_REQUIRED, that carries an MFA token, its
 * method and an optional challenge.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MFA_REQUIRED")
data class MfaRequiredResponse(
    val mfaToken: String,
    val method: MfaMethod,
    val challenge: OtpChallengeDto?
) : LoginResponse
