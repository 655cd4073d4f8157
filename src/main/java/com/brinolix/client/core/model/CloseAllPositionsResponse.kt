/*
 * Serializable result of a close-all call, listing closed positions separately from failures.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseAllPositionsResponse(
    val closed: List<ClosePositionResponse>,
    val failed: List<CloseAllFailureDto>
)
