/*
 * Holds the account, symbol, side and volume text of a one-tap order.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.OrderSide

data class OneTapIntent(
    val accountId: String,
    val symbol: String,
    val side: OrderSide,
    val volume: String
)
