/*
 * Computes Wilder RSI from bar index from onward. It copies the chosen price into an aux buffer
 * and splits each bar's change into gain and loss. It then smooths both with Window.recursive,
 * using the RMA alpha for length, and writes each average back at i.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

// Five aux buffers: source, gain, loss, average gain, average loss.
internal class RsiCalculator(private val source: PriceSource, private val length: Int) :
    IndicatorKernel(5) {

    override fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers) {
        val result = out.plot(0)
        val src = out.aux(0)
        val gain = out.aux(1)
        val loss = out.aux(2)
        val avgGain = out.aux(3)
        val avgLoss = out.aux(4)
        Window.copySource(bars, source, from, src)
        val alpha = Window.rmaAlpha(length)
        for (i in from until bars.size) {
            // Bar 0 has no predecessor, so its gain and loss are NaN rather than zero.
            if (i == 0) {
                gain[0] = Double.NaN
                loss[0] = Double.NaN
            } else {
                // For example, src 10 then 12 gives gain 2 and loss 0, while 12 then 9 gives gain
                // 0 and loss 3.
                val change = src[i] - src[i - 1]
                gain[i] = if (change > 0) change else 0.0
                loss[i] = if (change < 0) -change else 0.0
            }
            val rsGain = Window.recursive(gain, avgGain, i, length, alpha)
            val rsLoss = Window.recursive(loss, avgLoss, i, length, alpha)
            avgGain[i] = rsGain
            avgLoss[i] = rsLoss
            result[i] = value(rsGain, rsLoss)
        }
    }

    companion object {
        /**
         * Down is checked before up, so zero gain and zero loss give 100. For example, up 2 and
         * down 1 give 100 - 100/3 ≈ 66.67.
         */
        fun value(up: Double, down: Double): Double = when {
            up.isNaN() || down.isNaN() -> Double.NaN
            down == 0.0 -> 100.0
            up == 0.0 -> 0.0
            else -> 100.0 - 100.0 / (1.0 + up / down)
        }
    }
}
