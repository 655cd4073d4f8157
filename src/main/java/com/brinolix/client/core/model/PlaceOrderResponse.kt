/*
 * Serializable result of placing an order: the order plus any position it affected.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PlaceOrderResponse(
    /** Always present. */
    val order: OrderDto,
    /** May be null. */
    val position: PositionDto?,
)
