/*
 * Serializable new order, with volume, prices and levels kept as decimal strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * price applies to LIMIT and STOP orders. clientKey lets the client recognise the order it sent;
 * slippagePrice is the price the client saw for a market order.
 */
@Serializable
data class PlaceOrderRequest(
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val volume: String,
    val price: String? = null,
    val stopLoss: String? = null,
    val takeProfit: String? = null,
    val expiresAt: String? = null,
    val clientKey: String? = null,
    val slippagePrice: String? = null,
)
