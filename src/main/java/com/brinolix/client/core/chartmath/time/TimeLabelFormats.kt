/*
 * Turns bar timestamps into axis-tick and crosshair label text. Every public method first resolves
 * the instant through labelDateTime: intraday bars use the chart zone's offset, and daily and
 * longer bars use shifted UTC. It then picks one of the prebuilt formatters from the bar
 * timeframe, the tick weight and the dateTime flag. sampleLabel gives a fixed worst-case string in
 * the same shapes, so callers can measure label width before any real data is laid out.
 */
package com.brinolix.client.core.chartmath.time

import com.brinolix.client.core.model.Timeframe
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Locale-aware formatters for time-axis and crosshair labels.
 */
class TimeLabelFormats(
    locale: Locale = Locale.getDefault(),
    private val weekOf: String = "Week of %1\$s",
    /**
     * When set, axis labels always carry the date instead of picking a format by tick weight.
     */
    val dateTime: Boolean = false,
) {
    /**
     * All patterns are built once from the constructor locale and reused on every call;
     * DateTimeFormatter is immutable, so sharing them across calls is fine.
     */
    private val year = DateTimeFormatter.ofPattern("yyyy", locale)
    private val month = DateTimeFormatter.ofPattern("MMM", locale)
    private val day = DateTimeFormatter.ofPattern("d MMM", locale)
    private val time = DateTimeFormatter.ofPattern("HH:mm", locale)
    private val dayTime = DateTimeFormatter.ofPattern("d MMM HH:mm", locale)
    private val crossIntraday = DateTimeFormatter.ofPattern("EEE d MMM ''yy HH:mm", locale)
    private val crossDay = DateTimeFormatter.ofPattern("EEE d MMM yyyy", locale)
    private val crossWeek = DateTimeFormatter.ofPattern("d MMM yyyy", locale)
    private val crossMonth = DateTimeFormatter.ofPattern("MMM yyyy", locale)

    /** Axis label for one tick weight (see [TimeWeight]). */
    fun axisLabel(
        timeMs: Long,
        weight: Int,
        clock: CandleClock,
        zone: ChartZone,
    ): String {
        val dt = labelDateTime(timeMs, clock, zone)
        // In dateTime mode the tick weight is ignored entirely. Intraday bars get day plus time,
        // monthly bars get month and year, and every other timeframe gets day and month.
        if (dateTime) {
            val pattern =
                when {
                    clock.isIntraday -> dayTime
                    clock.timeframe == Timeframe.MN1 -> crossMonth
                    else -> day
                }
            return pattern.format(dt)
        }
        // MINUTE, HOUR and any weight outside TimeWeight fall through to HH:mm. For example,
        // weight 4 (WEEK) and weight 3 (DAY) both print as "d MMM".
        val pattern =
            when (weight) {
                TimeWeight.YEAR -> year
                TimeWeight.MONTH -> month
                TimeWeight.WEEK, TimeWeight.DAY -> day
                else -> time
            }
        return pattern.format(dt)
    }

    /** Crosshair date-time header. */
    fun crosshairLabel(
        timeMs: Long,
        clock: CandleClock,
        zone: ChartZone,
    ): String {
        val dt = labelDateTime(timeMs, clock, zone)
        return when (clock.timeframe) {
            Timeframe.D1 -> crossDay.format(dt)
            // Locale.ROOT only affects the substitution into the weekOf template; the
            // locale-formatted date fills its %1$s slot.
            Timeframe.W1 -> String.format(Locale.ROOT, weekOf, crossWeek.format(dt))
            Timeframe.MN1 -> crossMonth.format(dt)
            else -> crossIntraday.format(dt)
        }
    }

    private fun labelDateTime(
        timeMs: Long,
        clock: CandleClock,
        zone: ChartZone,
    ): OffsetDateTime =
        if (clock.isIntraday) {
            // offsetMs returns milliseconds, so it is divided down to whole seconds for
            // ZoneOffset. A sub-second remainder is dropped by the integer division.
            val offset = java.time.ZoneOffset.ofTotalSeconds((zone.offsetMs(timeMs) / 1000L).toInt())
            Instant.ofEpochMilli(timeMs).atOffset(offset)
        } else {
            // Daily and longer bars are labelled in UTC, shifted forward by two hours.
            Instant.ofEpochMilli(7_200_000L + timeMs).atOffset(java.time.ZoneOffset.UTC)
        }

    /**
     * Sample label for width measurement, in the shape axis labels take.
     */
    fun sampleLabel(intraday: Boolean): String {
        val instant = Instant.ofEpochMilli(SAMPLE_MS)
        val utc = instant.atOffset(java.time.ZoneOffset.UTC)
        return when {
            // These branches mirror axisLabel's choices so the measured width matches real labels.
            // Outside dateTime mode, the "d MMM" shape covers all non-intraday weights.
            !dateTime && intraday -> time.format(utc)
            !dateTime -> day.format(utc)
            intraday -> dayTime.format(utc)
            else -> crossWeek.format(utc)
        }
    }

    private companion object {
        /** 28 Dec 2026 23:59 UTC: two-digit day and late hour for a wide label. */
        const val SAMPLE_MS = 1_798_502_340_000L
    }
}
