/*
 * Serializable order description for risk sizing; price, risk and stop-loss inputs are optional
 * strings defaulting to null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RiskSizeRequest(
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val price: String? = null,
    val riskPercent: String? = null,
    val riskAmount: String? = null,
    val stopLoss: String? = null,
    val stopLossPips: String? = null
)
