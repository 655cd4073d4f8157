/*
 * Draws a moving-average basis with upper and lower bands. The price source is first copied into
 * the one aux array from from onward. Each bar then takes the chosen MA type as its basis and
 * offsets it by mult times the standard deviation of the last length source values.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class BollingerBandsCalculator(
    private val source: PriceSource, private val length: Int,
    private val mult: Double, private val maType: MaType,
) : IndicatorKernel(1) {

    override fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers) {
        val basis = out.plot(0); val upper = out.plot(1); val lower = out.plot(2)
        val src = out.aux(0)
        Window.copySource(bars, source, from, src)
        for (i in from until bars.size) {
            val b = Window.ma(maType, src, basis, i, length)   // `basis` is passed as the MA's own output series.
            basis[i] = b
            // Band width: standard deviation around the SMA, scaled by `mult`.
            val dev = Window.stdev(src, i, length, Window.sma(src, i, length)) * mult
            upper[i] = b + dev
            lower[i] = b - dev
        }
    }
}
