package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.PlaceOrderRequest

/** An order request paired with the idempotency key it is placed under. */
data class FrozenOrder(val idempotencyKey: String, val request: PlaceOrderRequest)
