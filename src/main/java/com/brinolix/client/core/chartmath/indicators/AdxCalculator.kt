/*
 * Computes the ADX and its two directional lines in one pass per bar from index from onward,
 * keeping every intermediate series in eight aux arrays alongside the three plots. Each bar
 * derives true range and directional movement and smooths them. It then turns them into DI
 * percentages, forms DX from their spread, and smooths DX into ADX.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

/**
 * Wilder ADX with DMI lines; ADX is the RMA of DX over `adxSmoothing` bars.
 *
 * Plots: adx, plusDi, minusDi. Aux: tr, plusDm, minusDm, smoothed tr, smoothed plusDm,
 * smoothed minusDm, dx, smoothed dx.
 */
class AdxCalculator(private val diLength: Int, private val adxSmoothing: Int) :
    IndicatorKernel(8) {

    override fun computeFrom(bars: Bars, from: Int, out: IndicatorBuffers) {
        val adx = out.plot(0); val plus = out.plot(1); val minus = out.plot(2)
        val tr = out.aux(0); val plusDm = out.aux(1); val minusDm = out.aux(2)
        val atr = out.aux(3); val rmaPlus = out.aux(4); val rmaMinus = out.aux(5)
        val dx = out.aux(6); val adxRma = out.aux(7)
        val diAlpha = Window.rmaAlpha(diLength)
        val adxAlpha = Window.rmaAlpha(adxSmoothing)

        for (i in from until bars.size) {
            tr[i] = Window.trueRange(bars, i, false)
            // Bar 0 has no previous bar, so both movements are NaN there.
            if (i == 0) { plusDm[i] = Double.NaN; minusDm[i] = Double.NaN } else {
                val up = bars.high(i) - bars.high(i - 1)
                val down = bars.low(i - 1) - bars.low(i)
                // Only the larger of the two moves counts: a high up 2 and a low down 1 gives +DM
                // 2 and -DM 0, and equal moves give 0 to both.
                plusDm[i] = if (up > down && up > 0.0) up else 0.0
                minusDm[i] = if (down > up && down > 0.0) down else 0.0
            }
            // Each smoothing call also receives its own output array, so bars must be filled in
            // increasing order within this loop.
            atr[i] = Window.recursive(tr, atr, i, diLength, diAlpha)
            rmaPlus[i] = Window.recursive(plusDm, rmaPlus, i, diLength, diAlpha)
            rmaMinus[i] = Window.recursive(minusDm, rmaMinus, i, diLength, diAlpha)

            // A non-finite DI (undefined input or zero range) keeps the previous bar's value.
            plus[i] = carry(rmaPlus[i] * 100.0 / atr[i], plus, i)
            minus[i] = carry(rmaMinus[i] * 100.0 / atr[i], minus, i)
            val diSum = plus[i] + minus[i]
            // DX stays a 0..1 ratio, and the smoothed ratio is scaled to 0..100 only at the end.
            // When both DI lines are 0, the divisor becomes 1, so DX is 0.
            dx[i] = kotlin.math.abs(plus[i] - minus[i]) / (if (diSum == 0.0) 1.0 else diSum)
            adxRma[i] = Window.recursive(dx, adxRma, i, adxSmoothing, adxAlpha)
            adx[i] = adxRma[i] * 100.0
        }
    }

    /** Returns [value] if finite, otherwise the previous value of [plot] (NaN on the first bar). */
    private fun carry(value: Double, plot: DoubleArray, i: Int): Double =
        if (value.isNaN() || value.isInfinite()) (if (i > 0) plot[i - 1] else Double.NaN) else value
}
