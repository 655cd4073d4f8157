/*
 * Holds one transfer from a source endpoint to a destination endpoint for serialization; the
 * amount and both timestamps stay strings, and failureReason and completedAt may be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TransferDto(
    val id: String,
    val reference: String,
    val from: TransferEndpointViewDto,
    val to: TransferEndpointViewDto,
    val amount: String,
    val currency: String,
    val status: TransferStatus,
    val failureReason: String?,
    val createdAt: String,
    val completedAt: String?
)
