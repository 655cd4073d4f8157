/*
 * Payload for creating a price alert on one symbol.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * The target price is kept as a string, not a number.
 */
@Serializable
data class CreatePriceAlertRequest(
    val symbol: String,
    val condition: PriceAlertCondition,
    val priceSide: PriceSide? = null,
    val targetPrice: String,
    val note: String? = null,
    val expiresAt: String? = null,
)
