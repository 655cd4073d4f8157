/*
 * Serializable access and refresh token pair, each with its own expiry kept as an unparsed string,
 * so any date handling happens wherever these values are read.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthTokensDto(
    val tokenType: String,
    val accessToken: String,
    val accessTokenExpiresAt: String,
    val refreshToken: String,
    val refreshTokenExpiresAt: String,
)
