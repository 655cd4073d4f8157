package com.brinolix.client.feature.trade.performance

import com.brinolix.client.core.model.BalancePointDto

/** 余额曲线的可复用形态 */
data class CurveShape(
    val values: List<Float>,
    val low: String,
    val high: String,
    val first: BalancePointDto,
    val last: BalancePointDto,
)
