/*
 * Serializable order whose margin, costs and limits the server computes before it is placed.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderPreviewRequest(
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val volume: String,
)
