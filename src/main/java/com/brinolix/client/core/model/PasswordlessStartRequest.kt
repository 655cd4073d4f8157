/*
 * Request body that starts passwordless sign-in for an email, with an optional OTP delivery
 * channel.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordlessStartRequest(
    val email: String,
    /** Optional on the wire; may be omitted when null. */
    val channel: OtpChannel? = null,
)
