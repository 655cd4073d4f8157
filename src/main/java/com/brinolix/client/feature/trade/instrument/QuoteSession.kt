package com.brinolix.client.feature.trade.instrument

/**
 * Whether the instrument currently has a live quote, whether the market is open, and when
 * it next opens.
 */
data class QuoteSession(
    val hasQuote: Boolean = false,
    val marketOpen: Boolean = true,
    val nextOpenAt: Long? = null,
    /** Instrument decimal places. */
    val digits: Int? = null,
    /** Previous close price. */
    val previousClose: Double? = null,
)
