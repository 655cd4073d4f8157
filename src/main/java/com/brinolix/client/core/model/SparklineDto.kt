/*
 * Serializable snapshot of one symbol's sparkline values over a single market period.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SparklineDto(
    val symbol: String,
    val period: MarketPeriod,
    val points: List<Double>,
)
