/*
 * Remembers each symbol's last bid and ask in a mutable map and turns every new quote into a pair
 * of movement directions. Quotes go through update in arrival order. Each call reads the stored
 * entry, compares prices, and writes the entry back. retain prunes symbols the caller no longer
 * needs. All calls share one unsynchronized HashMap.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.QuoteDto

/**
 * Tracks the last seen bid/ask per symbol and reports each side's movement direction, carrying the
 * prior direction forward through unchanged repeats.
 *
 * Pure: no Android, no IO — instantiable and driven directly in a unit test.
 */
class TickTracker {

    private data class Last(
        val bid: Double,
        val ask: Double,
        val bidDirection: TickDirection,
        val askDirection: TickDirection,
    )

    /**
     * Keyed by symbol. An entry exists only once update has run for that symbol.
     */
    private val last = HashMap<String, Last>()

    /** Compares [quote] against the last seen quote for the same [QuoteDto.symbol] and returns the
     * resulting (bid, ask) directions, recording [quote] as the new last. The first quote for a
     * symbol has no prior price, so both directions are [TickDirection.NONE]. */
    fun update(quote: QuoteDto): Pair<TickDirection, TickDirection> =
        update(quote.symbol, quote.bid, quote.ask)

    /** Same as the quote form, for a bare [symbol] with its [bid]/[ask]. */
    fun update(symbol: String, bid: Double, ask: Double): Pair<TickDirection, TickDirection> {
        val previous = last[symbol]
        val entry = if (previous == null) {
            // No prior price → neither direction is known.
            Last(bid, ask, TickDirection.NONE, TickDirection.NONE)
        } else {
            // Example: a prior bid of 1.10 marked UP followed by a new bid of 1.10 stays UP. A new
            // bid of 1.09 turns DOWN.
            Last(
                bid = bid,
                ask = ask,
                bidDirection = direction(previous.bid, bid, previous.bidDirection),
                askDirection = direction(previous.ask, ask, previous.askDirection),
            )
        }
        /**
         * The entry is rewritten even for an unchanged quote, so a carried-forward direction stays
         * stored.
         */
        last[symbol] = entry
        return entry.bidDirection to entry.askDirection
    }

    /** Drops tracked entries whose symbol is NOT in [symbols]. */
    fun retain(symbols: Set<String>) {
        // retainAll on the key view removes the matching entries from the map itself.
        last.keys.retainAll(symbols)
    }

    /** Equal price repeats the prior direction; a rise is [TickDirection.UP], a fall [TickDirection.DOWN]. */
    private fun direction(before: Double, now: Double, previous: TickDirection): TickDirection = when {
        // Prices are compared as Doubles, so only exact equality counts as unchanged.
        now > before -> TickDirection.UP
        now < before -> TickDirection.DOWN
        else -> previous
    }
}
