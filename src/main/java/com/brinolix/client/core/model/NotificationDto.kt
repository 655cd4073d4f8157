/*
 * Serializable notification record whose link, data and readAt may be null, with timestamps kept
 * as plain strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(
    val id: String,
    val type: NotificationType,
    val title: String,
    val body: String,
    val link: String?,
    val data: Map<String, String>?,
    val readAt: String?,
    val createdAt: String,
)
