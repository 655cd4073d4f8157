/*
 * Serializable record pairing a position id with the ApiError reported for that position.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseAllFailureDto(
    val positionId: String,
    val error: ApiError,
)
