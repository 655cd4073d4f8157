/*
 * Maps between times and fractional bar positions. Inside the bar range it relies on each bar's
 * open time and the clock's period length. Outside the range it counts clock periods from the
 * first or last bar, so the axis extends past the data. timeAt reverses positionOf for times
 * inside a bar's period, but times that fall in gaps snap to a whole index and do not round-trip.
 */
package com.brinolix.client.core.chartmath.time

import com.brinolix.client.core.chartmath.series.Bars

/**
 * Converts a time to a fractional bar position and back. The fraction interpolates linearly
 * inside a candle's period; positions beyond either end of the bars are extrapolated by
 * counting whole periods.
 */
object TimeIndex {

    /**
     * Limits the month-stepping walk so a huge time span cannot loop unbounded.
     */
    private const val MAX_STEPS = 100_000

    /** The fractional index of [timeMs]; the fraction is how far through the candle's period it is. */
    fun positionOf(bars: Bars, clock: CandleClock, timeMs: Long): Double {
        val n = bars.size
        if (n == 0) return Double.NaN
        val lastTime = bars.time(n - 1)
        // Anything at or past the end of the last bar's period is extrapolated from that bar.
        if (timeMs >= clock.nextPeriodStart(lastTime)) {
            return (n - 1) + periodsBetween(clock, lastTime, timeMs)
        }
        val firstTime = bars.time(0)
        if (timeMs < firstTime) return -periodsBetween(clock, timeMs, firstTime)
        val index = bars.indexOfTime(timeMs)
        // A negative result is read as −(i+1), and the time snaps to the start of bar i.
        if (index < 0) return (-index - 1).toDouble() // a gap: snap to the bar after it
        val start = bars.time(index)
        val period = clock.nextPeriodStart(start) - start
        // Example: an M15 bar at 10:00 and a time of 10:06 give index + 6/15 = index + 0.4.
        return index + (timeMs - start).toDouble() / period
    }

    /** The time at fractional [position]; the inverse of [positionOf]. */
    fun timeAt(bars: Bars, clock: CandleClock, position: Double): Long {
        val n = bars.size
        if (n == 0 || position.isNaN()) return 0L
        // Floor, not truncation: position −1.25 gives index −2 and fraction 0.75, so negative
        // positions step back whole periods.
        val index = kotlin.math.floor(position).toInt()
        val fraction = position - kotlin.math.floor(position)
        val start = when {
            index < 0 -> clock.shift(bars.time(0), index)
            index >= n -> clock.shift(bars.time(n - 1), index - (n - 1))
            else -> bars.time(index)
        }
        // The fraction is scaled by the actual length of the target period, which varies for MN1.
        return start + ((clock.nextPeriodStart(start) - start) * fraction).toLong()
    }

    /** Fractional number of periods from [fromTime] to [toTime]. */
    private fun periodsBetween(clock: CandleClock, fromTime: Long, toTime: Long): Double {
        clock.fixedDurationMs?.let { d ->
            val aStart = clock.periodStart(fromTime)
            // Measured from a shared period start, this is (toTime − fromTime)/d, anchored to the
            // clock's grid.
            return (toTime - aStart).toDouble() / d - (fromTime - aStart).toDouble() / d
        }
        // Calendar clocks: walk period to period, then interpolate the final partial period.
        var steps = 0
        var cursor = clock.periodStart(fromTime)
        var next = clock.nextPeriodStart(cursor)
        // Counts whole periods until the one containing toTime. It stops early after MAX_STEPS.
        while (next <= toTime && steps < MAX_STEPS) {
            cursor = next
            next = clock.nextPeriodStart(cursor)
            steps++
        }
        val aStart = clock.periodStart(fromTime)
        val fromFraction = (fromTime - aStart).toDouble() /
            (clock.nextPeriodStart(fromTime) - aStart)
        // Example: from mid-January to 10 March gives 2 whole months, plus 9/31 of March, minus
        // the share of January already elapsed.
        return steps + (toTime - cursor).toDouble() / (next - cursor) - fromFraction
    }
}
