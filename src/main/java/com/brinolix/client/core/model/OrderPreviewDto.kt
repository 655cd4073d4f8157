/*
 * Holds an order preview: price, margin and cost figures as text, allowed stop and pending-price
 * bounds, whether placement is possible with its errors, plus optional account and risk figures.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization defaults, properties with a default value may be missing from input
 * and take that default, while all others, even nullable ones like marginLevelAfter, must be
 * present or decoding fails.
 */
@Serializable
data class OrderPreviewDto(
    val symbol: String,
    val side: OrderSide,
    val type: OrderType,
    val volume: String,
    val price: String,
    val notional: String,
    val requiredMargin: String,
    val freeMarginAfter: String,
    val marginLevelAfter: String?,
    val effectiveLeverage: Int,
    val pipValue: String,
    val commission: String,
    val swapPerDay: String,
    val spreadCost: String? = null,
    val stopsLevelPoints: Int,
    val stopLossBounds: PriceBoundsDto,
    val takeProfitBounds: PriceBoundsDto,
    val pendingPriceBounds: PriceBoundsDto?,
    val estimatedProfitAtTakeProfit: String?,
    val estimatedLossAtStopLoss: String?,
    val canPlace: Boolean,
    val errors: List<ApiErrorDetail>,
    val equity: String? = null,
    val freeMargin: String? = null,
    val marginLevel: String? = null,
    val marginCallLevel: String? = null,
    val stopOutLevel: String? = null,
    val marginIncrease: String? = null,
    val freeMarginUsagePercent: String? = null,
    val lossAtStopLossPercent: String? = null,
    val profitAtTakeProfitPercent: String? = null,
    val riskWarnings: List<RiskWarningDto>? = null
)
