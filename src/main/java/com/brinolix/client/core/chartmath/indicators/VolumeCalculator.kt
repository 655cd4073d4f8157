/*
 * Copies each bar's volume into the histogram plot and, when maLength is positive, averages that
 * same plot over maLength bars for the line, so the line is NaN for the first maLength - 1 bars;
 * otherwise the line is always NaN.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/**
 * Streams a pane histogram of the per-bar [Bars.volume] plus an optional SMA line of that
 * same volume. A non-positive [maLength] disables the SMA.
 */
class VolumeCalculator(
    private val maLength: Int,
) : IndicatorKernel(0) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val histogram = out.plot(0)
        val ma = out.plot(1)
        val n = bars.size
        for (i in from until n) {
            histogram[i] = bars.volume(i)
            ma[i] =
                if (maLength > 0) {
                    Window.sma(histogram, i, maLength)
                } else {
                    Double.NaN
                }
        }
    }
}
