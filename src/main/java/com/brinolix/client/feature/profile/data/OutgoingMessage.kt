package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.ChatTopic
import kotlinx.serialization.Serializable

/**
 * Сообщение из очереди исходящих.
 */
@Serializable
data class OutgoingMessage(
    val clientMessageId: String,
    val ticketId: String? = null,
    val topic: ChatTopic? = null,
    val body: String,
    val attachments: List<OutgoingAttachment> = emptyList(),
    val createdAt: Long,
    val state: OutgoingState = OutgoingState.QUEUED,
    val attempts: Int = 0,
    val failure: OutgoingFailure? = null,
    val failureMessage: String? = null,
    /** Время следующей попытки отправки. */
    val nextAttemptAt: Long? = null,
)
