/*
 * Computes the Commodity Channel Index from a copied price source. Each bar compares the source
 * value with its length-bar SMA, scaled by 0.015 times the mean deviation.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class CciCalculator(
    private val source: PriceSource,
    private val length: Int,
) : IndicatorKernel(1) {

    override fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers) {
        val plot = out.plot(0)
        val src = out.aux(0)
        Window.copySource(bars, source, from, src)
        for (i in from until bars.size) {
            // The SMA is the centre: source 105, mean 100 and mean deviation 2 give (105 - 100) /
            // (0.015 × 2), about 166.7.
            val mean = Window.sma(src, i, length)
            val mad = Window.meanDeviation(src, i, length, mean)
            // A zero mean deviation yields 0 for that bar rather than NaN.
            plot[i] = if (mean.isNaN()) Double.NaN
                      else if (mad == 0.0) 0.0
                      else (src[i] - mean) / (0.015 * mad)
        }
    }
}
