/*
 * Computes the wait in milliseconds before a reconnect retry, given a 1-based count of consecutive
 * attempts.
 */
package com.brinolix.client.core.network.ws

import kotlin.math.pow
import kotlin.random.Random

/**
 * Jittered exponential backoff for reconnection attempts.
 *
 * The delay grows by [factor] per attempt up to [maxDelayMs], and is then
 * scaled by a random jitter of +/- [jitterRatio].
 */
class ReconnectBackoff(
    private val initialDelayMs: Long = 1_000,
    private val maxDelayMs: Long = 30_000,
    private val factor: Double = 2.0,
    private val jitterRatio: Double = 0.2,
    private val random: Random = Random.Default,
) {

    /**
     * Delay before the [attempt]-th consecutive retry. Starts at [initialDelayMs].
     */
    fun delayFor(attempt: Int): Long {
        require(attempt >= 1) { "attempt is 1-based" }
        val exponential = initialDelayMs * factor.pow(attempt - 1)
        val capped = minOf(maxDelayMs.toDouble(), exponential)
        // Jitter lies in [1 - jitterRatio, 1 + jitterRatio). With the defaults, attempt 4 gives
        // 1000 * 2^3 = 8000 ms, under the 30000 cap, which becomes 6400 up to just under 9600 ms.
        // The cap is applied before jitter, so a result can exceed maxDelayMs.
        val jitter = 1 + jitterRatio * (2 * random.nextDouble() - 1)
        return (capped * jitter).toLong()
    }
}
