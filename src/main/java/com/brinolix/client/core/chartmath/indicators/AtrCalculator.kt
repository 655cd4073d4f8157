/*
 * Computes average true range by storing each bar's true range in the single aux array and
 * smoothing it recursively with the RMA alpha for length.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class AtrCalculator(private val length: Int) : IndicatorKernel(1) {
    override fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers) {
        val atr = out.plot(0); val tr = out.aux(0)
        val alpha = Window.rmaAlpha(length)
        for (i in from until bars.size) {
            tr[i] = Window.trueRange(bars, i, true)
            atr[i] = Window.recursive(tr, atr, i, length, alpha)
        }
    }
}
