/*
 * Sorts open positions and pending orders for display by the chosen `OpenTradesSort`. It returns
 * new sorted lists and leaves the inputs unchanged. Positions support every key. Orders have no
 * profit, so a PNL choice gives them the same newest-first order as OPEN_TIME. `of` restores a
 * stored sort name, and any unknown or null name becomes OPEN_TIME.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import java.math.BigDecimal

/**
 * Client-side sorting for the open-trades list, driven by the user's [OpenTradesSort].
 */
object OpenTradesSorting {

    /** Positions ordered by the chosen key, newest-first as the tiebreak. */
    fun positions(positions: List<PositionDto>, sort: OpenTradesSort): List<PositionDto> = when (sort) {
        // Newest first by open time; items with equal times keep their input order, since the sort
        // is stable.
        OpenTradesSort.OPEN_TIME -> positions.sortedByDescending { it.openedAt }
        OpenTradesSort.INSTRUMENT -> positions.sortedWith(
            compareBy<PositionDto> { it.symbol }.thenByDescending { it.openedAt },
        )
        // The highest profit comes first. Profit text that does not parse counts as zero, so it
        // ranks between gains and losses.
        OpenTradesSort.PNL -> positions.sortedWith(
            compareByDescending<PositionDto> { it.profit.toDecimalOrNull() ?: BigDecimal.ZERO }
                .thenByDescending { it.openedAt },
        )
    }

    /** Orders sorted newest-first (createdAt). */
    fun orders(orders: List<OrderDto>): List<OrderDto> =
        orders.sortedByDescending { it.createdAt }

    /** Orders ordered by the chosen key; PnL/time keys fall back to newest-first. */
    fun orders(orders: List<OrderDto>, sort: OpenTradesSort): List<OrderDto> = when (sort) {
        // PNL has no meaning for orders, so it shares the newest-first order with OPEN_TIME.
        OpenTradesSort.OPEN_TIME, OpenTradesSort.PNL -> orders(orders)
        OpenTradesSort.INSTRUMENT -> orders.sortedWith(
            compareBy<OrderDto> { it.symbol }.thenByDescending { it.createdAt },
        )
    }

    /** Parse a stored sort name, defaulting to OPEN_TIME. */
    fun of(stored: String?): OpenTradesSort =
        OpenTradesSort.entries.firstOrNull { it.name == stored } ?: OpenTradesSort.OPEN_TIME
}
