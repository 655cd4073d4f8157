/*
 * Turns a weekly trading-hours schedule, given as H:mm strings per API day, into minute windows
 * for each weekday, and formats those windows for display. utcWeek and localWeek both feed
 * shifted. shifted parses each session, moves it by a zone offset, splits it at midnight across a
 * Sunday-first week and merges overlapping pieces for each day. Every weekday appears in the
 * result, possibly with an empty list.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.TradingHoursDto
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale

/** Trading-hours parsing, shifting and formatting helpers. */
object TradingHours {
    private const val MINUTES_PER_DAY = 24 * 60
    private const val MINUTES_PER_WEEK = 7 * MINUTES_PER_DAY

    /** Parses H:mm into minutes since midnight; 24:00 is the only hour-24 value accepted. */
    fun parseMinutes(value: String): Int? {
        val parts = value.split(':')
        if (parts.size != 2) return null
        val hours = parts[0].toIntOrNull() ?: return null
        val minutes = parts[1].toIntOrNull() ?: return null
        if (hours !in 0..24 || minutes !in 0..59 || hours == 24 && minutes != 0) return null
        return hours * 60 + minutes
    }

    /** API day 0 is Sunday; other values follow ISO numbering. */
    fun dayOf(apiDay: Int): DayOfWeek = DayOfWeek.of(if (apiDay == 0) 7 else apiDay)

    /** Sessions per day without any time-zone shift. */
    fun utcWeek(hours: TradingHoursDto): Map<DayOfWeek, List<MinuteWindow>> = shifted(hours, 0)

    fun localWeek(
        hours: TradingHoursDto,
        zone: ZoneId,
        referenceDate: LocalDate,
    ): Map<DayOfWeek, List<MinuteWindow>> {
        // A single offset, sampled at noon UTC on referenceDate, is applied to every session of
        // the week.
        val offset = zone.rules.getOffset(referenceDate.atTime(LocalTime.NOON).toInstant(ZoneOffset.UTC))
        // Integer division drops any leftover seconds; an offset of +05:30 gives 330 minutes.
        return shifted(hours, offset.totalSeconds / 60)
    }

    private fun shifted(hours: TradingHoursDto, offsetMinutes: Int): Map<DayOfWeek, List<MinuteWindow>> {
        val byDay = DayOfWeek.entries.associateWithTo(linkedMapOf<DayOfWeek, MutableList<MinuteWindow>>()) { mutableListOf() }
        for (day in hours.days) {
            // Sunday starts at minute 0 and Monday at minute 1440, so each day occupies its own
            // block of a 10080-minute week.
            val dayStart = weekIndex(dayOf(day.dayOfWeek)) * MINUTES_PER_DAY
            for (session in day.sessions) {
                val open = parseMinutes(session.open) ?: continue
                val close = parseMinutes(session.close) ?: continue
                // Sessions that do not parse, are empty, or have a close at or before the open
                // (such as 22:00 to 02:00) are dropped.
                if (close <= open) continue
                var rawStart = dayStart + open + offsetMinutes
                val length = close - open
                // mod keeps the start non-negative for negative offsets: Sunday 00:30 shifted by
                // -60 gives -30, which becomes 10050, Saturday 23:30.
                rawStart = rawStart.mod(MINUTES_PER_WEEK)
                var remaining = length
                var cursor = rawStart
                // Split the shifted session at day boundaries, wrapping around the week.
                while (remaining > 0) {
                    val weekDay = cursor / MINUTES_PER_DAY
                    val minute = cursor % MINUTES_PER_DAY
                    // A two-hour session starting Saturday 23:00 yields Saturday 1380 to 1440,
                    // then the cursor wraps to 0 and adds Sunday 0 to 60.
                    val chunk = minOf(remaining, MINUTES_PER_DAY - minute)
                    // A chunk may end at 1440, which formatMinutes renders as 24:00.
                    byDay.getValue(dayFromWeekIndex(weekDay)).add(MinuteWindow(minute, minute + chunk))
                    remaining -= chunk
                    cursor = (cursor + chunk) % MINUTES_PER_WEEK
                }
            }
        }
        return byDay.mapValues { (_, windows) -> merge(windows) }
    }

    /** Sorts windows by start and joins those that overlap or touch. */
    internal fun merge(windows: List<MinuteWindow>): List<MinuteWindow> {
        val result = mutableListOf<MinuteWindow>()
        for (window in windows.sortedBy { it.start }) {
            val last = result.lastOrNull()
            // Only a strictly later start opens a new window, so touching windows such as 0 to 60
            // and 60 to 120 join into 0 to 120.
            if (last == null || window.start > last.end) result.add(window)
            else result[result.lastIndex] = MinuteWindow(last.start, maxOf(last.end, window.end))
        }
        return result
    }

    fun formatWindow(window: MinuteWindow): String =
        "${formatMinutes(window.start)} – ${formatMinutes(window.end)}"

    /** Formats minutes as HH:mm, clamped to 00:00 through 24:00. */
    fun formatMinutes(minutes: Int): String {
        // Clamping keeps values outside a single day from printing as negative hours or hours past
        // 24.
        val clamped = minutes.coerceIn(0, MINUTES_PER_DAY)
        return String.format(Locale.US, "%02d:%02d", clamped / 60, clamped % 60)
    }

    /**
     * Wraps through the week by DayOfWeek.plus, so MONDAY yields Monday through Sunday.
     */
    fun orderedDays(firstDay: DayOfWeek): List<DayOfWeek> =
        (0 until 7).map { firstDay.plus(it.toLong()) }

    /** Sunday-first index from 0 to 6. */
    private fun weekIndex(day: DayOfWeek): Int = day.value % 7

    /**
     * Inverse of weekIndex: 0 maps back to SUNDAY and 1 to 6 map to Monday through Saturday.
     */
    private fun dayFromWeekIndex(index: Int): DayOfWeek = DayOfWeek.of(if (index == 0) 7 else index)
}
