/*
 * Serves a frozen BarSeries copy through the Bars interface, reading arrays that snapshot()
 * already trimmed to the bar count.
 */
package com.brinolix.client.core.chartmath.series

import com.brinolix.client.core.chartmath.time.CandleClock

/**
 * Immutable copy of a series, carrying the clock and revision it was taken at.
 */
class BarsSnapshot(
    val clock: CandleClock,
    private val times: LongArray,
    private val opens: DoubleArray,
    private val highs: DoubleArray,
    private val lows: DoubleArray,
    private val closes: DoubleArray,
    private val volumes: DoubleArray,
    override val revision: Long,
) : Bars {

    /**
     * Size is the array length, so the arrays must hold exactly the bars. With no override of
     * firstChangedIndexSince, a snapshot reports its size for its own revision and 0 for any
     * other.
     */
    override val size: Int get() = times.size
    override fun time(index: Int): Long = times[index]
    override fun open(index: Int): Double = opens[index]
    override fun high(index: Int): Double = highs[index]
    override fun low(index: Int): Double = lows[index]
    override fun close(index: Int): Double = closes[index]
    override fun volume(index: Int): Double = volumes[index]

    override fun indexOfTime(timeMs: Long): Int =
        indexOfTime(times, times.size, clock, timeMs)
}
