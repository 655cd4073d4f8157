package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.RiskSizeDto
import com.brinolix.client.core.model.RiskSizeLimit

/**
 * UI projection of the risk-sizing section: the user's [input], the computed [result],
 * and the request's loading/failed state.
 */
data class RiskSizeUi(
    val input: RiskSizeInput = RiskSizeInput(),
    val result: RiskSizeDto? = null,
    val loading: Boolean = false,
    val failed: Boolean = false,
    /** The order side this ask is sized for. */
    val side: OrderSide = OrderSide.BUY,
) {
    /** The ask toggle. */
    val enabled: Boolean get() = input.enabled

    /** Turns sizing off, clearing the result and loading/failed state; the side is kept. */
    fun off(): RiskSizeUi = copy(input = input.copy(enabled = false), result = null, loading = false, failed = false)

    /** A computed volume is available. */
    val usable: Boolean get() = result?.volume != null

    /** Limited by the minimum volume or flagged with errors. */
    val cautious: Boolean
        get() = result != null && (
        result.limitedBy == RiskSizeLimit.MIN_VOLUME || result.errors.isNotEmpty()
        )
}
