/*
 * Serializable result pairing the closed position with the position that closed it.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseByPositionResponse(
    val closed: ClosePositionResponse,
    val closedBy: ClosePositionResponse
)
