/*
 * Keeps Heikin-Ashi open, high, low and close columns in step with a Bars source, recomputing only
 * from the first index the source reports as changed since the last sync. Because each open
 * depends on the previous smoothed candle, values before that index stay valid.
 */
package com.brinolix.client.core.chartmath.series

/**
 * Heikin-Ashi derivation: smoothed candles computed from the regular OHLC.
 *
 * Incremental against the source's change journal: the smoothing recursion
 * (`haOpen(i) = (haOpen(i-1) + haClose(i-1)) / 2`) is causal, so only candles
 * at or after the source's [Bars.firstChangedIndexSince] the last sync are
 * recomputed, and only growth reallocates.
 */
class HeikinAshi {
    private var opens = DoubleArray(0)
    private var highs = DoubleArray(0)
    private var lows = DoubleArray(0)
    private var closes = DoubleArray(0)

    /** Candles covered by the last sync. */
    var size: Int = 0
        private set

    // Sync state: the source's identity and the revision it was last brought to.
    private var source: Bars? = null
    /**
     * Long.MIN_VALUE with a null source means nothing was synced; the identity check then forces a
     * full pass.
     */
    private var seenRevision: Long = Long.MIN_VALUE

    fun open(index: Int): Double = opens[index]
    fun high(index: Int): Double = highs[index]
    fun low(index: Int): Double = lows[index]
    fun close(index: Int): Double = closes[index]

    /**
     * Brings the smoothed candles in step with [bars]: unchanged when its
     * revision and size were already synced, a differential resync when the
     * same source changed, and a full recompute for a different source.
     */
    fun sync(bars: Bars) {
        val prior = source
        // Identity, not equality: a new snapshot of the same series counts as another source and
        // recomputes from 0. coerceIn caps the start at the previous size, so newly appended
        // source bars are always computed.
        val from = when {
            bars !== prior -> 0
            bars.revision == seenRevision && bars.size == size -> return
            else -> bars.firstChangedIndexSince(seenRevision).coerceIn(0, size)
        }
        source = bars
        seenRevision = bars.revision
        val n = bars.size
        if (opens.size < n) {
            // Example: capacity 64 and n 100 grow to max(100, 128) = 128.
            val cap = maxOf(n, maxOf(opens.size * 2, INITIAL_CAPACITY))
            opens = opens.copyOf(cap)
            highs = highs.copyOf(cap)
            lows = lows.copyOf(cap)
            closes = closes.copyOf(cap)
        }
        size = n
        for (i in from until n) {
            val o = bars.open(i)
            val h = bars.high(i)
            val l = bars.low(i)
            val c = bars.close(i)
            val haC = (o + h + l + c) / 4.0
            // Example: first candle O 10, H 14, L 8, C 12 gives close 11, open 11, high 14, low 8.
            val haO = if (i == 0) (o + c) / 2.0 else (opens[i - 1] + closes[i - 1]) / 2.0
            opens[i] = haO
            closes[i] = haC
            highs[i] = maxOf(h, maxOf(haO, haC))
            lows[i] = minOf(l, minOf(haO, haC))
        }
    }

    private companion object {
        const val INITIAL_CAPACITY = 64
    }
}
