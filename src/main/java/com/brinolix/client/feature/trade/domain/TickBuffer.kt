/*
 * Keeps a time-windowed, size-capped tick list, returning a new list on each add and leaving the
 * input unchanged.
 */
package com.brinolix.client.feature.trade.domain

/**
 * The rolling tick history for a symbol: one [Tick] per distinct quote, windowed by tick time. Pure
 * and testable.
 */
object TickBuffer {

    /** Keep this much history, measured back from the newest tick's time. */
    const val WINDOW_MS = 5 * 60_000L
    // Upper bound on the list size, whatever the window holds.
    const val MAX_TICKS = 600

    /**
     * Append [tick] to [ticks].
     *
     * A tick repeating the newest tick's prices is skipped. Otherwise ticks older than the window,
     * measured from the new tick, are dropped, and the result is capped at [MAX_TICKS].
     */
    fun add(ticks: List<Tick>, tick: Tick): List<Tick> {
        val latest = ticks.lastOrNull()
        // Only the newest tick is compared, so a price seen earlier but not last is appended
        // again.
        if (latest != null && latest.bid == tick.bid && latest.ask == tick.ask) return ticks
        val cutoff = tick.timeMs - WINDOW_MS
        // dropWhile trims only from the front, so the window relies on time-ordered ticks.
        // Example: a tick at 600000 ms sets the cutoff to 300000.
        return (ticks.dropWhile { it.timeMs < cutoff } + tick).takeLast(MAX_TICKS)
    }
}
