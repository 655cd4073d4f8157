/*
 * Serializable second step of a sign-in: the MFA token from the first step and the code the user
 * entered.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginMfaRequest(
    val mfaToken: String,
    val code: String,
)
