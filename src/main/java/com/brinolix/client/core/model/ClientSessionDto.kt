package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * One client session (device): its id, when it was created and last used,
 * the device metadata, and whether it is the current session.
 */
@Serializable
data class ClientSessionDto(
    val id: String,
    val deviceName: String?,
    val platform: DevicePlatform?,
    val ipAddress: String?,
    val createdAt: String,
    val lastUsedAt: String,
    val current: Boolean,
)
