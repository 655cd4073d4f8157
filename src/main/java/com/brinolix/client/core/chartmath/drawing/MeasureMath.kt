/*
 * Computes the change between two chart points as price delta, percent, pips, bar count, duration
 * and points, packed into a Measurement. split breaks a duration into whole days, hours and
 * minutes.
 */
package com.brinolix.client.core.chartmath.drawing

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

object MeasureMath {

    private const val MINUTE_MS = 60_000L

    fun measure(
        startPrice: Double,
        endPrice: Double,
        startPosition: Double,
        endPosition: Double,
        startTime: Long,
        endTime: Long,
        pipSize: Double,
        digits: Int = -1,
    ): Measurement {
        val delta = endPrice - startPrice
        // Percent and pips become NaN rather than dividing by a zero start price or a non-positive
        // pip size.
        return Measurement(
            deltaPrice = delta,
            percent = if (startPrice != 0.0) delta / abs(startPrice) * 100.0 else Double.NaN,
            pips = if (pipSize > 0.0) delta / pipSize else Double.NaN,
            bars = (endPosition - startPosition).roundToInt(),
            durationMs = endTime - startTime,
            points = points(delta, digits),
        )
    }

    private const val MAX_DIGITS = 10

    fun points(delta: Double, digits: Int): Long {
        // A negative digits value, the default, turns points off.
        if (digits < 0 || !delta.isFinite()) return 0L
        // Example: digits 2 and delta 0.15 give 15; digits above 10 count as 10.
        return (10.0.pow(digits.coerceAtMost(MAX_DIGITS)) * delta).roundToLong()
    }

    /** Writes days, hours and minutes of [durationMs] into [out]. */
    fun split(durationMs: Long, out: IntArray) {
        // The sign is dropped and seconds are truncated; for example, 90,061,000 ms is 1501
        // minutes, giving 1 day, 1 hour and 1 minute. out needs at least three slots.
        val totalMinutes = abs(durationMs) / MINUTE_MS
        val d = totalMinutes / 1440L
        val h = (totalMinutes % 1440L) / 60L
        val m = totalMinutes % 60L
        out[0] = d.toInt()
        out[1] = h.toInt()
        out[2] = m.toInt()
    }
}
