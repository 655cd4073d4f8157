/*
 * Holds one trade's figures as a kotlinx-serializable value, with prices, money amounts and
 * timestamps all kept as strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only closePrice, stopLoss, takeProfit and closeReason can hold null, and no field has a default
 * value.
 */
@Serializable
data class PerformanceTradeDto(
    val positionId: String,
    val number: Int,
    val symbol: String,
    val side: OrderSide,
    val volume: String,
    val openPrice: String,
    val closePrice: String?,
    val stopLoss: String?,
    val takeProfit: String?,
    val profit: String,
    val swap: String,
    val commission: String,
    val netProfit: String,
    val closeReason: TradeReason?,
    val openedAt: String,
    val closedAt: String
)
