package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Trade statistics for one symbol. */
@Serializable
data class PerformanceSymbolDto(
    val symbol: String,
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val netProfit: String,
    val volume: String,
)
