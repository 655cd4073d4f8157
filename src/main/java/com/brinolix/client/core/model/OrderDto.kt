/*
 * Holds one order as an immutable kotlinx.serialization record, with volume, prices and timestamps
 * kept as strings and per-order extras left nullable.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default decoding settings every key must be present in the
 * input, nullable ones included.
 */
@Serializable
data class OrderDto(
    val id: String,
    val number: Long,
    val accountId: String,
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val status: OrderStatus,
    val volume: String,
    val price: String?,
    val stopLoss: String?,
    val takeProfit: String?,
    val expiresAt: String?,
    val fillPrice: String?,
    val positionId: String?,
    val clientOrderId: String?,
    val reason: TradeReason,
    val rejectReason: String?,
    val createdAt: String,
    val filledAt: String?,
    val cancelledAt: String?,
    val updatedAt: String,
)
