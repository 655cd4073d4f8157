/*
 * Computes the Ichimoku lines: tenkan, kijun and span B take the midpoint of the high-low range
 * over their periods, and span A averages tenkan and kijun. Spans land offset bars ahead and
 * chikou lands offset bars behind, so the buffers must hold size plus offset.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/**
 * ICHIMOKU. Линии — середина диапазона: (highest(n)+lowest(n))/2.
 *
 * Плоты: 0 tenkan (conversion), 1 kijun (base), 2 chikou = close, сдвинутый на displacement-1 назад,
 * 3 spanA, 4 spanB — сдвинуты на displacement-1 вперёд.
 */
class IchimokuCalculator(
    private val conversion: Int,
    private val base: Int,
    private val spanB: Int,
    displacement: Int,
) : IndicatorKernel(0, displacement - 1) {

    private val offset = displacement - 1

    override fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers) {
        val tenkan = out.plot(0)
        val kijun = out.plot(1)
        val chikou = out.plot(2)
        val spanA = out.plot(3)
        val spanB = out.plot(4)
        val size = bars.size
        for (i in from until size) {
            val t = midline(bars, i, conversion)
            val k = midline(bars, i, base)
            tenkan[i] = t
            kijun[i] = k
            spanA[offset + i] = (t + k) / 2.0
            // this.spanB is the period parameter, because the local spanB shadows it as the plot
            // buffer.
            spanB[offset + i] = midline(bars, i, this.spanB)
            // With displacement 26, bar 100's close goes to index 75; bars before offset have no
            // target index and are skipped.
            if (i - offset >= 0) chikou[i - offset] = bars.close(i)
        }
    }

    /** Середина диапазона за [n] баров, заканчивая баром [i]. */
    private fun midline(bars: Bars, i: Int, n: Int) = (Window.highest(bars, i, n) + Window.lowest(bars, i, n)) / 2.0

    companion object {
        fun baseLine(bars: Bars, index: Int, length: Int = 26) =
            (Window.highest(bars, index, length) + Window.lowest(bars, index, length)) / 2.0
    }
}
