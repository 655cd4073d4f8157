/*
 * Fills the single plot with a moving average of the copied source, one bar at a time from `from`.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/** Moving average over a single source, for SMA/EMA/WMA depending on [type]. */
class MovingAverageCalculator(
    private val type: MaType,
    private val source: PriceSource,
    private val length: Int,
) : IndicatorKernel(auxCount = 1) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val src = out.aux(0)
        val ma = out.plot(0)
        Window.copySource(bars, source, from, src)
        for (i in from until bars.size) {
            // Bars are filled in increasing index order, so any earlier ma value that Window.ma
            // reads has already been written, either in this pass or a prior one.
            ma[i] = Window.ma(type, src, ma, i, length)
        }
    }
}
