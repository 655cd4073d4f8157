package com.brinolix.client.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Google login response for a user who still has to sign up and supply the [missing] fields. */
@Serializable
@SerialName("SIGNUP_REQUIRED")
data class GoogleSignupRequiredResponse(
    val email: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val missing: List<String> = emptyList()
) : LoginResponse
