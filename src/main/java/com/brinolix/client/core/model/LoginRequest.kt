/*
 * Serializable password sign-in request, carrying the credentials and the device they come from.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val deviceId: String,
    val deviceName: String,
    val platform: DevicePlatform,
) {
    /** Keeps the password out of logs. */
    override fun toString(): String =
        "LoginRequest(email=$email, password=***, deviceId=$deviceId, deviceName=$deviceName, platform=$platform)"
}
