/*
 * Turns trades into a short list of recently traded symbols. Each symbol is trimmed and
 * uppercased, and its timestamp is parsed; blank or excluded symbols are dropped. Results are
 * sorted newest first before deduping, so each symbol keeps its latest position: AAPL then msft
 * then AAPL again yields AAPL, MSFT. Holds no state.
 */
package com.brinolix.client.feature.widgets.data

import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

/**
 * Pure derivation of the launcher-hub's recent quotes: the most recently traded distinct
 * symbols, less those in the exclusion set. Kept free of Android wiring; the caller maps its own
 * trade models into [Trade].
 */
object RecentSymbols {
    /** A trade reduced to what the picker needs: its symbol and its ISO timestamp. */
    data class Trade(val symbol: String, val at: String)

    /**
     * Returns up to [limit] distinct symbols from [trades], most-recently-traded first, skipping any
     * already in [exclude]. A trade whose timestamp can't be parsed is dropped. Symbols are
     * trimmed and uppercased before dedupe and exclusion matching.
     */
    fun pick(trades: List<Trade>, limit: Int = 2, exclude: Set<String> = emptySet()): List<String> =
        trades
            .mapNotNull { trade -> trade.symbol.trim().uppercase().let { s -> parse(trade.at)?.let { s to it } } }
            .filter { (symbol, _) -> symbol.isNotEmpty() && symbol !in exclude }
            .sortedByDescending { it.second }
            .map { it.first }
            .distinct()
            .take(limit.coerceAtLeast(0))

    /** Parses an ISO instant, falling back to an offset date-time; null if neither fits. */
    private fun parse(value: String): Instant? =
        try {
            // Tried first; any string this rejects falls through to the offset-aware parser below.
            Instant.parse(value)
        } catch (e: DateTimeParseException) {
            try {
                // Converts a timestamp that carries a zone offset to an instant, so trades
                // recorded in different offsets still sort on one timeline.
                OffsetDateTime.parse(value).toInstant()
            } catch (e1: DateTimeParseException) {
                // A null here makes pick's mapNotNull drop the trade rather than sort it to either
                // end.
                null
            }
        }
}
