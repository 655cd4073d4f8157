/*
 * Guards taps per symbol: tryEnter reserves a free symbol, markSending publishes it on the sending
 * flow, and exit releases it, optionally starting a cooldown. All three are synchronized, so the
 * flow and maps stay consistent across threads.
 */
package com.brinolix.client.feature.trade.order

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class TapGate(
    private val cooldownMs: Long,
    private val clock: () -> Long
) {
    private val _sending = MutableStateFlow<Set<String>>(emptySet())
    val sending: StateFlow<Set<String>> = _sending.asStateFlow()

    private val inFlight = HashSet<String>()
    /**
     * Cooldown deadlines in clock units; an expired entry is dropped on the next successful
     * tryEnter.
     */
    private val quietUntil = HashMap<String, Long>()

    /**
     * Reserves the tap for [symbol] if it is not already in flight and its cooldown
     * window has passed; returns false otherwise.
     */
    @Synchronized
    fun tryEnter(symbol: String): Boolean {
        if (symbol in inFlight) return false
        val until = quietUntil[symbol]
        // Example: exit at 1000 with cooldownMs 500 blocks entry until clock reads 1500.
        if (until != null && clock() < until) return false
        quietUntil.remove(symbol)
        inFlight.add(symbol)
        return true
    }

    /** Publishes [symbol] as sending if its tap is currently in flight. */
    @Synchronized
    fun markSending(symbol: String) {
        // After exit this does nothing, so a late call cannot republish a finished symbol.
        if (symbol in inFlight) _sending.value = _sending.value + symbol
    }

    /**
     * Finishes the tap for [symbol]. When [orderSent] is true a cooldown window is opened;
     * otherwise the symbol stays free to be tapped again immediately. Either way the
     * symbol's in-flight state is cleared.
     */
    @Synchronized
    fun exit(symbol: String, orderSent: Boolean) {
        if (orderSent) quietUntil[symbol] = clock() + cooldownMs
        inFlight.remove(symbol)
        _sending.value = _sending.value - symbol
    }
}
