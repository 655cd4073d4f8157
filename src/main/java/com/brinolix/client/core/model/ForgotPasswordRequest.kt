package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Password recovery request. */
@Serializable
data class ForgotPasswordRequest(val email: String)
