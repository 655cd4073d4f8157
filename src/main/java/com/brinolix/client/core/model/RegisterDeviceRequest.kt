/*
 * Serializable payload of device id, platform and app version, where a missing pushToken decodes
 * to null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(
    val deviceId: String,
    val platform: DevicePlatform,
    val appVersion: String,
    val pushToken: String? = null,
)
