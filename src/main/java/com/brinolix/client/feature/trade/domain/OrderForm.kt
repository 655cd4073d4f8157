package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide

/**
 * The order-form input that order validation works from. The stop-loss and take-profit inputs
 * default to [LevelInput]'s defaults.
 */
data class OrderForm(
    val side: OrderSide,
    val pending: Boolean,
    val volumeText: String,
    val priceText: String = "",
    val stopLoss: LevelInput = LevelInput(),
    val takeProfit: LevelInput = LevelInput(),
    // Expiry of a pending order; good-till-cancelled by default.
    val expiry: PendingExpiry = PendingExpiry.GOOD_TILL_CANCELLED,
)
