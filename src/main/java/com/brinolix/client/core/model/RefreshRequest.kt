/*
 * Serializable one-field payload holding a refresh token string.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refreshToken: String,
)
