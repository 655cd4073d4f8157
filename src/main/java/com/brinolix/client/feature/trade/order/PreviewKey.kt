/*
 * Bundles every order field into one value; as a data class, two keys are equal only when all
 * fields match, text included.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType

data class PreviewKey(
    val accountId: String,
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val volume: String,
    val price: String?,
    val stopLoss: String?,
    val takeProfit: String?
)
