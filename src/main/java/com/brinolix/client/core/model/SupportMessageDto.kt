/*
 * Serializable message in a support ticket or live chat, with its author, attachments and read
 * time.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * clientMessageId echoes the id the client sent the message with, so an outgoing copy can be
 * matched to the stored one. readAt stays null until the other side has read it.
 */
@Serializable
data class SupportMessageDto(
    val id: String,
    val clientMessageId: String? = null,
    val authorType: ActorType,
    val authorName: String,
    val body: String,
    val attachments: List<FileDto> = emptyList(),
    val isInternal: Boolean = false,
    val createdAt: String,
    val readAt: String? = null,
)
