/*
 * Successful LoginResponse variant; serial name "OK" tags it during polymorphic decoding, and it
 * carries the issued tokens plus the client profile.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("OK")
data class AuthSuccessResponse(
    val tokens: AuthTokensDto,
    val client: MeDto,
) : LoginResponse
