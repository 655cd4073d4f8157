/*
 * Serializable close-position result, with a required position and deal that must both be present.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ClosePositionResponse(
    val position: PositionDto,
    val deal: DealDto,
)
