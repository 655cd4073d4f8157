/*
 * The quote is flagged as stale only while the market is open; a closed market is never stale,
 * whatever the feed state.
 */
package com.brinolix.client.feature.trade.domain

/**
 * Decides whether the displayed price is old enough that the screen should say so.
 *
 * While the market is open, a quote is stale when the feed is not connected, when nothing has
 * been received yet, or when the last tick is older than [STALE_AFTER_MS].
 */
object QuoteFreshness {
    /**
     * The comparison is strict: a tick exactly 30000 ms old still counts as fresh, while one 30001
     * ms old is stale.
     */
    const val STALE_AFTER_MS = 30_000L

    /**
     * @param marketOpen    whether the market is open
     * @param connected     whether the quote feed is connected
     * @param lastTickAtMs  time of the newest quote; 0 or less = nothing received
     * @param nowMs         current time
     */
    fun isStale(
        marketOpen: Boolean,
        connected: Boolean,
        lastTickAtMs: Long,
        nowMs: Long,
    ): Boolean = marketOpen && (
        !connected ||
            lastTickAtMs <= 0L ||
            nowMs - lastTickAtMs > STALE_AFTER_MS
        )
}
