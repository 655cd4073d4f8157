/*
 * Picks a starting distance for a new protection level as the largest of fixed floors and optional
 * market measures, which atr and visibleRange derive from loaded Bars for a ProtectionScale.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chartmath.series.Bars

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

/**
 * Starting distance for a fresh protection level (SL/TP/alert); only the distance to the
 * reference price matters.
 */
object ProtectionDefaults {
    /** Pip-count floor the default must never fall below. */
    const val MIN_PIPS = 10

    /** Multiple of the minimum distance used as one of the candidates. */
    const val STOP_MULTIPLE = 3

    const val ATR_PERIOD = 14

    /** Share of the visible range used as one of the candidates. */
    private val VISIBLE_SHARE = BigDecimal("0.10")

    /**
     * `max(minDistance * 3, pipSize * 10, atr, visibleRange * 0.10)`, rounded up to [digits].
     *
     * [minDistance] is the instrument's minimum stop distance.
     */
    fun distance(
        minDistance: BigDecimal,
        pipSize: BigDecimal,
        digits: Int,
        scale: ProtectionScale = ProtectionScale(),
    ): BigDecimal {
        // The first two candidates are never null, so max always has a value, and absent measures
        // drop out.
        val candidates = listOfNotNull(
            minDistance.multiply(BigDecimal(STOP_MULTIPLE)),
            pipSize.multiply(BigDecimal(MIN_PIPS)),
            scale.atr?.takeIf { it.signum() > 0 },
            scale.visibleRange?.takeIf { it.signum() > 0 }?.multiply(VISIBLE_SHARE),
        )
        // Example: minDistance 0.0005, pipSize 0.0001 and atr 0.0016034 give 0.0015, 0.0010 and
        // 0.0016034, and the max rounds up at 5 digits to 0.00161.
        return candidates.max().setScale(digits, RoundingMode.CEILING)
    }

    /**
     * Average true range over the confirmed bars, excluding the forming one.
     * `null` when too few bars are loaded or the result is not positive.
     */
    fun atr(bars: Bars, period: Int = ATR_PERIOD): BigDecimal? {
        // Skips the newest, forming bar; first must be at least 1 so bar first-1 supplies a
        // previous close, so 16 bars with period 14 use bars 1..14 and 15 bars give null.
        val last = bars.size - 2
        val first = last - period + 1
        if (period <= 0 || first < 1) return null
        var sum = 0.0
        for (i in first..last) {
            val previousClose = bars.close(i - 1)
            val trueRange = maxOf(
                bars.high(i) - bars.low(i),
                abs(bars.high(i) - previousClose),
                abs(bars.low(i) - previousClose),
            )
            sum += trueRange
        }
        // A plain mean of the true ranges over exactly period bars.
        val value = sum / period
        return value.takeIf { it.isFinite() && it > 0.0 }?.let(BigDecimal::valueOf)
    }

    /** High-low span of the bars opening inside `[fromMs, toMs)`; `null` when empty. */
    fun visibleRange(bars: Bars, fromMs: Long, toMs: Long): BigDecimal? {
        if (fromMs >= toMs) return null
        var high = Double.NEGATIVE_INFINITY
        var low = Double.POSITIVE_INFINITY
        // Scans newest to oldest and stops at the first bar opening before fromMs, which relies on
        // bars being in ascending time order.
        for (i in bars.size - 1 downTo 0) {
            val time = bars.time(i)
            if (time < fromMs) break
            if (time < toMs) {
                high = maxOf(high, bars.high(i))
                low = minOf(low, bars.low(i))
            }
        }
        // With no bar in the window the infinities make the range non-finite, and a flat window
        // gives zero; both yield null.
        val range = high - low
        return range.takeIf { it.isFinite() && it > 0.0 }?.let(BigDecimal::valueOf)
    }
}
