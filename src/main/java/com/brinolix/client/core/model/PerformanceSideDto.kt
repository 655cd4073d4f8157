package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Trade statistics for one [OrderSide]. */
@Serializable
data class PerformanceSideDto(
    val side: OrderSide,
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val netProfit: String,
    val winRate: String?,
    val grossProfit: String,
    val grossLoss: String,
)
