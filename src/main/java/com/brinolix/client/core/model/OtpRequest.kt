/*
 * Serializable request for a one-time code for the given purpose; without a channel the server
 * picks one.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequest(
    val purpose: OtpPurpose,
    val channel: OtpChannel? = null,
)
