/*
 * Describes one price alert on a symbol as a kotlinx.serialization data class.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Prices and timestamps stay plain strings, and the note, expiry and trigger details may be null.
 */
@Serializable
data class PriceAlertDto(
    val id: String,
    val symbol: String,
    val condition: PriceAlertCondition,
    val priceSide: PriceSide,
    val targetPrice: String,
    val status: PriceAlertStatus,
    val note: String?,
    val expiresAt: String?,
    val triggeredAt: String?,
    val triggeredPrice: String?,
    val createdAt: String,
)
