/*
 * Walks the bars forward once, keeping per-bar running sums in five auxiliary buffers, so that a
 * recompute starting at any index can continue from the previous bar's entries. Each bar either
 * opens a session and resets the sums, or extends the previous bar's sums. The three plots are
 * then read off the sums at that bar. A session with no volume yet, or a zero band multiplier,
 * leaves the affected plots NaN.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars
import kotlin.math.sqrt

/**
 * Session-anchored VWAP of [source] with optional ±[mult] standard-deviation bands.
 *
 * A new cumulative window begins whenever the trading day ([Companion.tradingDay]) changes
 * from the previous bar. The sums are kept relative to the session's first source value
 * (the origin), with d = x - origin, mean = origin + ΣvD/ΣV and variance = ΣvD²/ΣV - (ΣvD/ΣV)²,
 * which limits cancellation in the variance. Non-intraday clocks yield NaN.
 */
class VwapCalculator(
    private val source: PriceSource,
    private val mult: Double,
) : IndicatorKernel(5) {
    // Aux buffers: 0=src (source value), 1=origin (the current session's first-bar source value),
    // 2=sumV (cumulative volume), 3=sumVx (cumulative volume*(x-origin)),
    // 4=sumVxx (cumulative volume*(x-origin)^2).
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val vwap = out.plot(0)
        val upper = out.plot(1)
        val lower = out.plot(2)
        val src = out.aux(0)
        val origin = out.aux(1)
        val sumV = out.aux(2)
        val sumVx = out.aux(3)
        val sumVxx = out.aux(4)
        // With no clock the bars are treated as intraday; a non-intraday clock makes every plot
        // NaN and leaves the auxiliary buffers unwritten.
        val intraday = clockOf(bars)?.isIntraday ?: true
        val n = bars.size
        for (i in from until n) {
            if (!intraday) {
                vwap[i] = Double.NaN
                upper[i] = Double.NaN
                lower[i] = Double.NaN
                continue
            }
            val x = source.valueAt(bars, i)
            val v = bars.volume(i)
            src[i] = x
            // Bar 0 always opens a session; a later bar opens one when its tradingDay differs from
            // the previous bar's.
            val newSession = i == 0 || tradingDay(bars.time(i)) != tradingDay(bars.time(i - 1))
            val o = if (newSession) x else origin[i - 1]
            // On a new session the origin is this bar's own value, so d is 0 and the reset sums of
            // 0 agree with v * d.
            val d = x - o
            origin[i] = o
            sumV[i] = if (newSession) v else sumV[i - 1] + v
            sumVx[i] = if (newSession) 0.0 else sumVx[i - 1] + v * d
            // Only a new session resets the variance sum.
            sumVxx[i] = if (newSession) 0.0 else sumVxx[i - 1] + v * d * d
            val vt = sumV[i]
            // Zero cumulative volume so far in the session would divide by zero, so all three
            // plots stay NaN.
            if (vt <= 0) {
                vwap[i] = Double.NaN
                upper[i] = Double.NaN
                lower[i] = Double.NaN
            } else {
                val meanD = sumVx[i] / vt
                // Example: a session of x=100, v=10 then x=102, v=30 gives sumV 40, sumVx 60,
                // meanD 1.5 and VWAP 101.5, the same as (100·10 + 102·30)/40.
                val m = o + meanD
                vwap[i] = m
                if (mult > 0) {
                    // Var = sumVxx/V - meanD^2; the shift by the origin cancels.
                    val varUnw = sumVxx[i] / vt - meanD * meanD
                    // Continuing the example, the variance is 120/40 - 1.5² = 0.75 and sd ≈ 0.866;
                    // the clamp turns small negative rounding results into zero.
                    val sd = sqrt(varUnw.coerceAtLeast(0.0))
                    upper[i] = m + mult * sd
                    lower[i] = m - mult * sd
                } else {
                    upper[i] = Double.NaN
                    lower[i] = Double.NaN
                }
            }
        }
    }

    /**
     * The +2h shift moves the day boundary to 22:00 on the epoch-day scale: 79_200_000 maps to day
     * 1 and one millisecond earlier maps to day 0. floorDiv keeps instants before the epoch on the
     * correct day.
     */
    companion object {
        /** Milliseconds per day. */
        private const val DAY_MS: Long = 86_400_000L

        /** Fixed two-hour shift applied before splitting time into trading days. */
        private const val TZ_OFFSET_MS: Long = 7_200_000L

        /**
         * The anchor key: the trading day containing instant [timeMs], after the fixed offset.
         * Equal values ⇒ same session.
         */
        fun tradingDay(timeMs: Long): Long = Math.floorDiv(timeMs + TZ_OFFSET_MS, DAY_MS)
    }
}
