/*
 * Carries one instrument's price and change, in absolute and percent terms, for a market period.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized keys, so renaming one changes the encoded format.
 */
@Serializable
data class MoverDto(
    val symbol: String,
    val displayName: String,
    val category: InstrumentCategory,
    val digits: Int,
    val price: Double,
    val change: Double,
    val changePercent: Double,
    val period: MarketPeriod
)
