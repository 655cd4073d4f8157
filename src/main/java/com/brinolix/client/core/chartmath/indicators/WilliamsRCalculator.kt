/*
 * Writes Williams %R for each bar from the highest high and lowest low of the trailing length
 * bars: 0 with the close at the high, -100 at the low, -50 for a flat window, and NaN before the
 * window fills.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/** Williams %R over [length] bars (see [WilliamsRSpec]). */
class WilliamsRCalculator(
    private val length: Int,
) : IndicatorKernel(0) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val wr = out.plot(0)
        val n = bars.size
        for (i in from until n) {
            val hh = Window.highest(bars, i, length)
            val ll = Window.lowest(bars, i, length)
            wr[i] =
                when {
                    hh.isNaN() || ll.isNaN() -> Double.NaN
                    // E.g. high 110, low 100 and close 108 give (110 - 108) * -100 / 10 = -20.
                    hh == ll -> -50.0
                    else -> (hh - bars.close(i)) * -100.0 / (hh - ll)
                }
        }
    }
}
