/*
 * Pairs a historical order with a digits count kept alongside it.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.OrderDto

data class HistoryOrderItem(
    val order: OrderDto,
    val digits: Int,
)
