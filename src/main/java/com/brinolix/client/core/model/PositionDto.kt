/*
 * Describes one trading position as serializable data, with volumes, prices and money amounts held
 * as strings, and close-related fields nullable.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only trailingStopPoints has a default value, so the generated serializer can decode input that
 * lacks that key.
 */
@Serializable
data class PositionDto(
    val id: String,
    val number: Long,
    val accountId: String,
    val symbol: String,
    val side: OrderSide,
    val volume: String,
    val initialVolume: String,
    val openPrice: String,
    val currentPrice: String?,
    val stopLoss: String?,
    val takeProfit: String?,
    val trailingStopPoints: Int? = null,
    val swap: String,
    val commission: String,
    val profit: String,
    val margin: String,
    val effectiveLeverage: Int,
    val status: PositionStatus,
    val closePrice: String?,
    val closeReason: TradeReason?,
    val openedAt: String,
    val closedAt: String?,
)
