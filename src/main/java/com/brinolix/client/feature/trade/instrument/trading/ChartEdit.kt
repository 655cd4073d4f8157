package com.brinolix.client.feature.trade.instrument.trading

import java.math.BigDecimal

/**
 * Round-trip state for one in-flight chart edit.
 *
 * @property base The value the edit started from, or null when there is none.
 */
internal data class ChartEdit(
    val change: ChartChange,
    val base: BigDecimal?,
    val phase: EditPhase,
)
