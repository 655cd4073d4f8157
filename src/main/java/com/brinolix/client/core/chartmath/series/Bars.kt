/*
 * Defines the read-only indexed view shared by the live BarSeries and its snapshots, with a
 * revision for change tracking; the default change query only tells unchanged from unknown.
 */
package com.brinolix.client.core.chartmath.series

/**
 * Read-only column-packed OHLCV series with ascending times.
 */
interface Bars {
    val size: Int
    val revision: Long
    fun time(index: Int): Long
    fun open(index: Int): Double
    fun high(index: Int): Double
    fun low(index: Int): Double
    fun close(index: Int): Double
    fun volume(index: Int): Double
    fun indexOfTime(timeMs: Long): Int

    /**
     * First index whose values may have changed since [revision]; [size] when
     * nothing changed, 0 when unknown.
     */
    fun firstChangedIndexSince(revision: Long): Int =
        if (revision == this.revision) size else 0
}

fun Bars.isEmpty(): Boolean = size == 0

/**
 * Allocates a new Bar on every call.
 */
fun Bars.bar(index: Int): Bar = Bar(time(index), open(index), high(index), low(index), close(index), volume(index))
