/*
 * Carries a subject, category and message, plus an optional channel and attachment file ids, as
 * one kotlinx.serialization value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Because channel and attachmentFileIds default to null, decoding succeeds when the input leaves
 * them out.
 */
@Serializable
data class CreateTicketRequest(
    val subject: String,
    val category: TicketCategory,
    val channel: TicketChannel? = null,
    val message: String,
    val attachmentFileIds: List<String>? = null
)
