package com.brinolix.client.feature.trade.instrument.trading

import java.math.BigDecimal

/** Market-derived inputs that can raise [ProtectionDefaults.distance]. */
data class ProtectionScale(
    /** Typical period range; null when too few bars are loaded. */
    val atr: BigDecimal? = null,
    /** High-low span of the visible window; null when nothing is in view. */
    val visibleRange: BigDecimal? = null,
)
