/*
 * Holds one executed trade deal as serializable data, with volume, price and money amounts kept as
 * strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only positionNumber has a default, so under default settings it alone may be missing when
 * decoding; orderId accepts null but must be present.
 */
@Serializable
data class DealDto(
    val id: String,
    val number: Long,
    val accountId: String,
    val positionId: String,
    val orderId: String?,
    val symbol: String,
    val side: OrderSide,
    val entry: DealEntry,
    val volume: String,
    val price: String,
    val profit: String,
    val commission: String,
    val swap: String,
    val reason: TradeReason,
    val executedAt: String,
    val positionNumber: Long? = null,
)
