/*
 * Builds Keltner Channels from `from` onward. The basis is a moving average of the close, and the
 * bands sit mult times a recursively smoothed true range above and below it. The true range and
 * its average are kept in aux buffers.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class KeltnerChannelsCalculator(
    private val length: Int,
    private val mult: Double,
    private val atrLength: Int,
    private val maType: MaType,
) : IndicatorKernel(auxCount = 3) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val src = out.aux(0)
        val tr = out.aux(1)
        val atr = out.aux(2)
        val basis = out.plot(0)
        val upper = out.plot(1)
        val lower = out.plot(2)

        Window.copySource(bars, PriceSource.CLOSE, from, src)
        val alpha = Window.rmaAlpha(atrLength)

        for (i in from until bars.size) {
            tr[i] = Window.trueRange(bars, i, true)
            atr[i] = Window.recursive(tr, atr, i, atrLength, alpha)
            val b = Window.ma(maType, src, basis, i, length)
            basis[i] = b
            // The bands are symmetric: basis 100, mult 2 and atr 1.5 give 103 and 97.
            upper[i] = b + mult * atr[i]
            lower[i] = b - mult * atr[i]
        }
    }
}
