package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** A transfer endpoint with a label for display. */
@Serializable
data class TransferEndpointViewDto(
    val type: TransferEndpointType,
    val id: String,
    val label: String,
)
