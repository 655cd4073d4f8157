/*
 * Caches one frozen order per symbol; find returns it only to an equal intent still inside the
 * TTL, remember overwrites it and forget clears it, all synchronized on the instance.
 */
package com.brinolix.client.feature.trade.order

/**
 * In-memory registry of frozen orders per intent.
 *
 * Re-tapping the SAME intent within the TTL returns the same frozen order. A *different*
 * intent does NOT inherit it — the map is keyed by symbol and the stored intent is compared
 * by value.
 *
 * Entries expire after [ttlMs]. Not persisted.
 *
 * @param clock millisecond clock used for the TTL.
 */
internal class UnconfirmedOrders(
    private val ttlMs: Long,
    private val clock: () -> Long,
) {
    private data class Entry(val intent: OneTapIntent, val order: FrozenOrder, val at: Long)

    private val bySymbol = HashMap<String, Entry>()

    /** The frozen order to reuse for THIS intent, or null. */
    @Synchronized
    fun find(intent: OneTapIntent): FrozenOrder? {
        /**
         * Only the latest intent per symbol is kept, because remember overwrites the entry.
         */
        val entry = bySymbol[intent.symbol] ?: return null
        return entry.order.takeIf {
            // With ttlMs 5000 and at 1000, a find at 5999 returns the order but one at 6000
            // returns null; expired entries stay until overwritten or forgotten.
            entry.intent == intent && clock() - entry.at < ttlMs
        }
    }

    /** Remember a frozen order for this intent, stamped with the current clock. */
    @Synchronized
    fun remember(intent: OneTapIntent, order: FrozenOrder) {
        bySymbol[intent.symbol] = Entry(intent, order, clock())
    }

    /** Forget the remembered order for [symbol]. */
    @Synchronized
    fun forget(symbol: String) {
        bySymbol.remove(symbol)
    }
}
