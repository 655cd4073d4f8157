/*
 * Serializable record for one ranked instrument, holding its trade count and its share of buy
 * trades.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MostTradedDto(
    val rank: Int,
    val symbol: String,
    val displayName: String,
    val category: InstrumentCategory,
    val tradesCount: Long,
    val buyPercent: Double
)
