/*
 * Request body that submits the code for a passwordless challenge and can optionally identify the
 * device and its platform.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordlessVerifyRequest(
    val challengeId: String,
    val code: String,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val platform: DevicePlatform? = null,
)
