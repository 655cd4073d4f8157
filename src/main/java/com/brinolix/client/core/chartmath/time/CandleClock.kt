/*
 * Computes the candle period boundaries for one timeframe. Intraday timeframes below H4 align to
 * whole multiples of their length in UTC. H4 and D1 align to broker wall time by adding
 * CivilTime.BROKER_SHIFT_MS before flooring and subtracting it afterwards. W1 and MN1 go through
 * broker calendar dates. periodStart is the base: the next, previous and shift methods all
 * normalise through it first, so any time inside a period gives the same answer.
 */
package com.brinolix.client.core.chartmath.time

import com.brinolix.client.core.model.Timeframe

/** Candle-period boundaries for one [Timeframe]. */
class CandleClock(val timeframe: Timeframe) {

    /** Fixed period length in ms; null for MN1, whose months vary in length. */
    val fixedDurationMs: Long? = when (timeframe) {
        Timeframe.M1 -> CivilTime.MINUTE_MS
        Timeframe.M5 -> 5 * CivilTime.MINUTE_MS
        Timeframe.M15 -> 15 * CivilTime.MINUTE_MS
        Timeframe.M30 -> 30 * CivilTime.MINUTE_MS
        Timeframe.H1 -> CivilTime.HOUR_MS
        Timeframe.H4 -> 4 * CivilTime.HOUR_MS
        Timeframe.D1 -> CivilTime.DAY_MS
        Timeframe.W1 -> 7 * CivilTime.DAY_MS
        // A null length makes every caller fall back to stepping month by month through the
        // calendar.
        Timeframe.MN1 -> null
    }

    /** Nominal period length in ms; monthly uses a 30-day nominal. */
    val nominalDurationMs: Long = fixedDurationMs ?: 30 * CivilTime.DAY_MS

    /** True for timeframes finer than D1. */
    val isIntraday: Boolean = timeframe != Timeframe.D1 && timeframe != Timeframe.W1 && timeframe != Timeframe.MN1

    /** Start of the period containing [timeMs]. */
    fun periodStart(timeMs: Long): Long = when (timeframe) {
        Timeframe.W1 -> {
            // Epoch day 0 is a Thursday (dayOfWeek gives 4), so a time early on that broker day
            // maps back to Monday, epoch day -3. It then converts to UTC as 22:00 on the Sunday
            // before.
            val wallDay = CivilTime.epochDay(timeMs + CivilTime.BROKER_SHIFT_MS)
            CivilTime.mondayOf(wallDay) * CivilTime.DAY_MS - CivilTime.BROKER_SHIFT_MS
        }
        Timeframe.MN1 -> {
            val packed = CivilTime.civilFromDays(CivilTime.epochDay(timeMs + CivilTime.BROKER_SHIFT_MS))
            CivilTime.daysFromCivil(CivilTime.year(packed), CivilTime.month(packed), 1) *
                CivilTime.DAY_MS - CivilTime.BROKER_SHIFT_MS
        }
        // H4 and D1 periods are anchored at 00:00 broker time (UTC+2).
        Timeframe.H4, Timeframe.D1 -> {
            // Example: 01:00 UTC (3,600,000) plus the shift is 10,800,000, which floors to 0,
            // giving -7,200,000 (22:00 UTC the previous day). So H4 bars open at 22, 02, 06 and so
            // on, in UTC.
            val d = fixedDurationMs!!
            Math.floorDiv(timeMs + CivilTime.BROKER_SHIFT_MS, d) * d - CivilTime.BROKER_SHIFT_MS
        }
        else -> {
            val d = fixedDurationMs!!
            // The shorter timeframes divide evenly into a day and are floored directly in UTC.
            Math.floorDiv(timeMs, d) * d
        }
    }

    /** Start of the next period after the one containing [timeMs]. */
    fun nextPeriodStart(timeMs: Long): Long {
        val start = periodStart(timeMs)
        // Fixed-length timeframes just add one period; the calendar path below runs only for MN1.
        fixedDurationMs?.let { return start + it }
        val packed = CivilTime.civilFromDays(CivilTime.epochDay(start + CivilTime.BROKER_SHIFT_MS))
        var year = CivilTime.year(packed)
        // Month 12 rolls over to January of the next year.
        var month = CivilTime.month(packed) + 1
        if (month > 12) {
            month = 1
            year++
        }
        return CivilTime.daysFromCivil(year, month, 1) * CivilTime.DAY_MS - CivilTime.BROKER_SHIFT_MS
    }

    /** Start of the period before the one containing [timeMs]. */
    fun previousPeriodStart(timeMs: Long): Long = periodStart(periodStart(timeMs) - 1L)

    /** The period start [count] whole periods after the one containing [timeMs] (may be negative). */
    fun shift(timeMs: Long, count: Int): Long {
        val start = periodStart(timeMs)
        // For MN1 the loop costs one calendar step per month of count.
        fixedDurationMs?.let { return start + count * it }
        var result = start
        if (count > 0) {
            repeat(count) { result = nextPeriodStart(result) }
        } else {
            repeat(-count) { result = previousPeriodStart(result) }
        }
        return result
    }
}
