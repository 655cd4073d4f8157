/*
 * Serializable per-position price, profit and swap values, all carried as strings.
 */
package com.brinolix.client.core.model.ws

import kotlinx.serialization.Serializable

@Serializable
data class PositionPnlDto(
    val positionId: String,
    val currentPrice: String,
    val profit: String,
    val swap: String,
)
