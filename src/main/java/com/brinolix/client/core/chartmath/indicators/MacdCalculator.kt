/*
 * Computes MACD from `from` onward: fast and slow recursive averages of the chosen source, their
 * difference, a signal average of that difference, and a histogram of macd minus signal.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class MacdCalculator(
    private val source: PriceSource,
    private val fast: Int,
    private val slow: Int,
    private val signal: Int,
) : IndicatorKernel(auxCount = 3) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val hist = out.plot(0)
        val macd = out.plot(1)
        val sig = out.plot(2)
        val src = out.aux(0)
        val fastE = out.aux(1)
        val slowE = out.aux(2)

        Window.copySource(bars, source, from, src)
        val fastAlpha = Window.emaAlpha(fast)
        val slowAlpha = Window.emaAlpha(slow)
        val sigAlpha = Window.emaAlpha(signal)

        for (i in from until bars.size) {
            fastE[i] = Window.recursive(src, fastE, i, fast, fastAlpha)
            slowE[i] = Window.recursive(src, slowE, i, slow, slowAlpha)
            // Order matters here: macd[i] must be written before the signal step reads it, and
            // sig[i] must be written before hist.
            macd[i] = fastE[i] - slowE[i]
            sig[i] = Window.recursive(macd, sig, i, signal, sigAlpha)
            hist[i] = macd[i] - sig[i]
        }
    }
}
