/*
 * Carries one risk-based position-size result as a serializable record: the order inputs, account
 * equity and margin, the computed volume and loss figures, which limit applied, an explanation and
 * any errors.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * All amounts are strings, so callers parse them; when a decoded payload omits a defaulted field,
 * kotlinx.serialization fills in null, NONE, an empty text or an empty list.
 */
@Serializable
data class RiskSizeDto(
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val entryPrice: String,
    val stopLoss: String,
    val stopLossPips: String,
    val equity: String,
    val riskAmount: String,
    val riskPercent: String? = null,
    val lossPerLot: String,
    val rawVolume: String,
    val volume: String? = null,
    val lossAtStopLoss: String? = null,
    val lossAtStopLossPercent: String? = null,
    val requiredMargin: String? = null,
    val freeMargin: String,
    val limitedBy: RiskSizeLimit = RiskSizeLimit.NONE,
    val explanation: String = "",
    val errors: List<ApiErrorDetail> = emptyList(),
)
