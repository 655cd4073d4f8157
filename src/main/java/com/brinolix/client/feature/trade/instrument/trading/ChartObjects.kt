/*
 * Holds one symbol's positions, orders and alerts plus the trading flag. Lookups search each list
 * by id.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto

/**
 * The chart objects for one symbol — positions, working orders, alerts —
 * plus whether trading edits are allowed.
 */
internal data class ChartObjects(
    val positions: List<PositionDto> = emptyList(),
    val orders: List<OrderDto> = emptyList(),
    val alerts: List<PriceAlertDto> = emptyList(),
    /** Whether trading edits are allowed. */
    val canTrade: Boolean = true,
) {
    /**
     * Returns the first match, or null when no item has that id.
     */
    fun position(id: String) = positions.firstOrNull { it.id == id }
    fun order(id: String) = orders.firstOrNull { it.id == id }
    fun alert(id: String) = alerts.firstOrNull { it.id == id }
}
