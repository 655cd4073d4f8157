/*
 * Groups an order side, the volume as text, the risk warnings and an order preview into one
 * immutable value with value-based equality.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.OrderPreviewDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.RiskWarningDto

data class MarginRiskAsk(
    val side: OrderSide,
    val volume: String,
    val warnings: List<RiskWarningDto>,
    val preview: OrderPreviewDto,
)
