/*
 * Serializable reference to one closed trade, with volume, net profit and close time carried as
 * strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceTradeRefDto(
    val positionId: String,
    val number: Int,
    val symbol: String,
    val side: OrderSide,
    val volume: String,
    val netProfit: String,
    val closedAt: String
)
