/*
 * Holds one trading signal as an immutable serializable value; prices and timestamps stay raw
 * strings, so whoever reads them must parse them.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default Json settings every key must be present, though
 * nullable ones may carry null.
 */
@Serializable
data class SignalDto(
    val id: String,
    val symbol: String,
    val displayName: String,
    val category: InstrumentCategory,
    val direction: OrderSide,
    val horizon: SignalHorizon,
    val title: String,
    val summary: String,
    val body: String?,
    val entryPrice: String?,
    val targetPrice: String?,
    val stopPrice: String?,
    val imageUrl: String?,
    val source: String?,
    val publishedAt: String,
    val expiresAt: String?,
)
