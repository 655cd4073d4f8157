/*
 * Computes the stochastic oscillator in one forward pass: each bar's raw %K goes into an auxiliary
 * buffer, is smoothed into the %K plot, and that plot is smoothed again into %D, with NaN until
 * each window fills.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/** Stochastic `%K`/`%D` from a raw %K smoothed by [kSmooth], then signal-smoothed by [d]. */
class StochasticCalculator(
    private val k: Int,
    private val kSmooth: Int,
    private val d: Int,
) : IndicatorKernel(1) {

    companion object {
        /** Raw %K at [i] over window [length]. */
        fun raw(bars: Bars, i: Int, length: Int): Double {
            val hh = Window.highest(bars, i, length)
            val ll = Window.lowest(bars, i, length)
            if (hh.isNaN() || ll.isNaN()) return Double.NaN
            // A flat window, where highest equals lowest, reports the midpoint 50 instead of
            // dividing by zero; e.g. high 110, low 100 and close 108 give 80.
            return if (hh == ll) 50.0 else (bars.close(i) - ll) * 100.0 / (hh - ll)
        }
    }

    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val pk = out.plot(0)
        val pd = out.plot(1)
        val rawK = out.aux(0)
        val n = bars.size
        // Each smoothing step reads the value just written at i, so these three writes must stay
        // in this order.
        for (i in from until n) {
            rawK[i] = raw(bars, i, k)
            pk[i] = Window.sma(rawK, i, kSmooth)
            pd[i] = Window.sma(pk, i, d)
        }
    }
}
