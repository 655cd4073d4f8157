/*
 * Pairs the separate price bounds that apply to the stop-loss and to the take-profit.
 */
package com.brinolix.client.feature.trade.domain

data class ProtectionBounds(
    val stopLoss: PriceBounds,
    val takeProfit: PriceBounds,
)
