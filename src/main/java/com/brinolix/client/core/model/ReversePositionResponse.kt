/*
 * Serializable pair of results from one reversal: the ClosePositionResponse for the closed
 * position and the PlaceOrderResponse for the newly opened one.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReversePositionResponse(
    val closed: ClosePositionResponse,
    val opened: PlaceOrderResponse,
)
