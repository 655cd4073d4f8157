/*
 * Decides membership by side first, then by the sign of the position's profit; counts reuses
 * matches, so each count always agrees with what a close-all with the same filter and side would
 * select.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.CloseAllFilter
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.PositionDto

/**
 * Pure bulk-close selection: which positions a (side × profit-filter) close-all
 * closes and the per-filter match counts. No I/O, no Android types.
 */
object CloseAllRules {

    fun matches(
        position: PositionDto,
        filter: CloseAllFilter,
        side: OrderSide? = null,
    ): Boolean {
        if (side != null && position.side != side) return false
        // A profit that yields no decimal counts as zero, so such a position matches only ALL,
        // just like one with exactly zero profit.
        val profit = position.profit.toDecimalOrNull()?.signum() ?: 0
        return when (filter) {
            CloseAllFilter.ALL -> true
            CloseAllFilter.PROFITABLE -> profit > 0
            CloseAllFilter.LOSING -> profit < 0
        }
    }

    /** Match counts per filter within the side scope. */
    fun counts(positions: List<PositionDto>, side: OrderSide? = null): Map<CloseAllFilter, Int> =
        CloseAllFilter.entries.associateWith { filter ->
            positions.count { matches(it, filter, side) }
        }
}
