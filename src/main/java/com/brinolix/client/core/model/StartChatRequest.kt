/*
 * Serializable payload that starts a chat with a topic and first message; attachment file ids and
 * client message id are optional and default to null when absent.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StartChatRequest(
    val topic: ChatTopic,
    val message: String,
    val attachmentFileIds: List<String>? = null,
    val clientMessageId: String? = null,
)
