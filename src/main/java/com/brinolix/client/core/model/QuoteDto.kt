package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

// ── Котировки ──────────────────────────────────────────────────────────────

@Serializable
data class QuoteDto(
    val symbol: String,
    val bid: Double,
    val ask: Double,
    val spreadPoints: Int,
    val digits: Int,
    val high: Double,
    val low: Double,
    val change: Double,
    val changePercent: Double,
    val time: Long,
    val marketOpen: Boolean,
    /** Когда откроется рынок, может быть null. */
    val nextOpenAt: Long?
)
