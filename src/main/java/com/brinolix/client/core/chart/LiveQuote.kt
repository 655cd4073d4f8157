package com.brinolix.client.core.chart

/** Снимок котировки инструмента. */
data class LiveQuote(
    val bid: Double,
    val ask: Double,
    val marketOpen: Boolean,
    val lastTickAt: Long,
    val nextOpenAt: Long?,
    val sessionCloseAt: Long?,
    val stale: Boolean,
)
