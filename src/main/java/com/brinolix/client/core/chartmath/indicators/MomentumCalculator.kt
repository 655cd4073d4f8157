/*
 * Computes momentum as the change in the chosen source over length bars, leaving NaN until enough
 * history exists.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class MomentumCalculator(
    private val source: PriceSource,
    private val length: Int,
) : IndicatorKernel(auxCount = 1) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val mom = out.plot(0)
        val src = out.aux(0)
        Window.copySource(bars, source, from, src)
        for (i in from until bars.size) {
            // With length 10, bar 10 gets the first value, src[10] - src[0].
            mom[i] = if (i >= length) src[i] - src[i - length] else Double.NaN
        }
    }
}
