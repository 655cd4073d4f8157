/*
 * Serializable data class carrying a symbol's candle list with its timeframe and digits.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CandlesResponse(
    val symbol: String,
    val timeframe: Timeframe,
    val digits: Int,
    val candles: List<CandleDto>
)
