/*
 * Describes a price alert update in which every field has a default: null for most, Patch.Keep for
 * note and expiresAt.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization omits fields left at their defaults unless the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class UpdatePriceAlertRequest(
    val condition: PriceAlertCondition? = null,
    val priceSide: PriceSide? = null,
    val targetPrice: String? = null,
    val note: com.brinolix.client.core.model.Patch<String?> = com.brinolix.client.core.model.Patch.Keep,
    val expiresAt: com.brinolix.client.core.model.Patch<String?> = com.brinolix.client.core.model.Patch.Keep,
    val status: PriceAlertStatus? = null,
)
