package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.TradingAccountDto

/**
 * The live state of an account: the account itself with its summary, its open positions and
 * pending orders. [riskAlert] holds the last margin call or stop-out and is kept until it is
 * replaced.
 */
data class LiveAccount(
    val account: TradingAccountDto,
    val positions: List<PositionDto> = emptyList(),
    val orders: List<OrderDto> = emptyList(),
    /** True once an account snapshot has been applied. */
    val synced: Boolean = false,
    val riskAlert: RiskAlert? = null,
)
