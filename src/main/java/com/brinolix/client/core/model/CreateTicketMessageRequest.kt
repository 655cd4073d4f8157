/*
 * Payload for posting a message to a ticket.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * The attachment ids and client message id are optional and default to null.
 */
@Serializable
data class CreateTicketMessageRequest(
    val body: String,
    val attachmentFileIds: List<String>? = null,
    val clientMessageId: String? = null,
)
