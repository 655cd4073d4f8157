/*
 * Gives calculators uniform input checks: compute returns early on an empty series or on a start
 * at or past the end, turns negative starts into 0, and reserves room for the series plus
 * forwardBars before delegating. Subclasses therefore only write values from a valid index onward.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars
import kotlin.ranges.coerceAtLeast

/**
 * Base for calculators with auxiliary buffers. [compute] grows the output to
 * cover the series plus [forwardBars], clamps the start index and hands the
 * actual work to [computeFrom]; empty series and start indices past the end
 * are skipped.
 */
abstract class IndicatorKernel(
    /** Number of auxiliary buffers this calculator needs. */
    val auxCount: Int,
    /** How many bars past the end of the series this indicator writes. */
    override val forwardBars: Int = 0,
) : IndicatorCalculator {

    final override fun compute(bars: Bars, from: Int, out: IndicatorBuffers) {
        val size = bars.size
        if (size == 0) return
        // Capacity is reserved before the start check, so even a call with nothing left to compute
        // grows the buffers to the current length.
        out.ensureCapacity(forwardBars + size)
        val start = from.coerceAtLeast(0)
        if (start >= size) return
        computeFrom(bars, start, out)
    }

    /** Computes values from [from] (within `0 until bars.size`) onwards. */
    protected abstract fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers)
}
