package com.brinolix.client.feature.trade.performance

import com.brinolix.client.core.model.PerformanceDayTradesDto
import com.brinolix.client.feature.trade.data.TradeError
import java.time.LocalDate

/** 某日交易明细抽屉的状态 */
data class PerformanceDaySheet(
    val date: LocalDate,
    val loading: Boolean = true,
    val error: TradeError? = null,
    val data: PerformanceDayTradesDto? = null,
)
