/*
 * Presents base bars with the first shift bars dropped. Index i reads base index i + shift, the
 * size shrinks by shift, and revision passes through unchanged.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/** Read-only view over [base] with every index offset by [shift]. */
internal class ShiftedBars(val base: Bars, val shift: Int) : Bars {
    override val size: Int get() = base.size - shift

    override val revision: Long get() = base.revision

    override fun time(index: Int): Long = base.time(index + shift)

    override fun open(index: Int): Double = base.open(index + shift)

    override fun high(index: Int): Double = base.high(index + shift)

    override fun low(index: Int): Double = base.low(index + shift)

    override fun close(index: Int): Double = base.close(index + shift)

    override fun volume(index: Int): Double = base.volume(index + shift)

    override fun indexOfTime(timeMs: Long): Int {
        val baseIndex = base.indexOfTime(timeMs)
        // A found index maps back by subtracting shift, so base 7 with shift 3 gives 4. A negative
        // base result has shift added instead, so -5 becomes -2.
        return if (baseIndex >= 0) baseIndex - shift else shift + baseIndex
    }
}
