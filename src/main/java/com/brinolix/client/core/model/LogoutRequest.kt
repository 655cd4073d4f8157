/*
 * Serializable request body that holds only the refresh token for logging out.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LogoutRequest(val refreshToken: String)
