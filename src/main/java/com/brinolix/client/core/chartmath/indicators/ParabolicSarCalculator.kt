/*
 * Computes the Parabolic SAR, keeping the extreme point, acceleration factor and trend direction
 * per bar in aux buffers so each bar continues from the previous bar's state. Bar 0 is undefined
 * and bar 1 seeds the trend. Later bars project the SAR, check for a reversal, advance the factor,
 * then clamp.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class ParabolicSarCalculator(
    private val start: Double,
    private val increment: Double,
    private val maximum: Double,
) : IndicatorKernel(auxCount = 3) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val sar = out.plot(0)
        val ep = out.aux(0)
        val af = out.aux(1)
        val up = out.aux(2) // trend direction: 1 = up, 0 = down

        for (i in from until bars.size) {
            // Bar 0 has no earlier bar, so every output is NaN.
            if (i == 0) {
                sar[0] = Double.NaN
                ep[0] = Double.NaN
                af[0] = Double.NaN
                up[0] = Double.NaN
                continue
            }
            var isUp: Boolean
            var curEp: Double
            var curAf: Double
            // Running SAR value for bar i before clamping.
            var cur: Double
            var flipped = false

            if (i == 1) {
                // Initialise at the second bar: trend direction from close vs close.
                isUp = bars.close(1) > bars.close(0)
                cur = if (isUp) bars.low(0) else bars.high(0)
                curEp = if (isUp) bars.high(1) else bars.low(1)
                curAf = start
                // Marking the seed bar as flipped keeps the factor at start instead of stepping it
                // on the same bar.
                flipped = true
            } else {
                // Later bars resume from the state stored for bar i - 1, so starting at from > 1
                // needs those aux values kept from an earlier call.
                cur = sar[i - 1]
                curEp = ep[i - 1]
                curAf = af[i - 1]
                isUp = up[i - 1] == 1.0
            }

            // Project, then check for a reversal.
            cur += curAf * (curEp - cur)
            if (isUp) {
                // A projected SAR above the bar's low ends the uptrend. The SAR then jumps to the
                // higher of this bar's high and the old extreme, and the factor resets to start.
                if (cur > bars.low(i)) {
                    isUp = false
                    flipped = true
                    cur = maxOf(bars.high(i), curEp)
                    curEp = bars.low(i)
                    curAf = start
                }
            } else {
                if (cur < bars.high(i)) {
                    isUp = true
                    flipped = true
                    cur = minOf(bars.low(i), curEp)
                    curEp = bars.high(i)
                    curAf = start
                }
            }

            if (!flipped) {
                if (isUp) {
                    if (bars.high(i) > curEp) {
                        curEp = bars.high(i)
                        // For example, with start 0.02, increment 0.02 and maximum 0.2, nine new
                        // highs raise the factor to 0.2, where it stays.
                        curAf = minOf(curAf + increment, maximum)
                    }
                } else {
                    if (bars.low(i) < curEp) {
                        curEp = bars.low(i)
                        curAf = minOf(curAf + increment, maximum)
                    }
                }
            }

            // Clamp the SAR beyond the prior one or two bars' extremes.
            var sarNow = cur
            if (isUp) {
                sarNow = minOf(sarNow, bars.low(i - 1))
                // At bar 1 only bar 0 comes before it, so the second lookback is skipped.
                if (i > 1) sarNow = minOf(sarNow, bars.low(i - 2))
            } else {
                sarNow = maxOf(sarNow, bars.high(i - 1))
                if (i > 1) sarNow = maxOf(sarNow, bars.high(i - 2))
            }

            sar[i] = sarNow
            ep[i] = curEp
            af[i] = curAf
            up[i] = if (isUp) 1.0 else 0.0
        }
    }
}
