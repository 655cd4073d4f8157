/*
 * Serializable request pairing a challenge ID and code with both passwords.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    val challengeId: String, val code: String,
    val currentPassword: String, val newPassword: String
)
