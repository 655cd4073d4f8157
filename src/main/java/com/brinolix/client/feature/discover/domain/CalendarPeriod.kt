/*
 * Maps each named period to an absolute half-open instant range: the period picks a start date and
 * a day count in the given zone, and both ends become start-of-day instants in that zone.
 */
package com.brinolix.client.feature.discover.domain

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

enum class CalendarPeriod {
    TODAY, TOMORROW, YESTERDAY, NEXT_7_DAYS, LAST_WEEK, THIS_WEEK, NEXT_WEEK;

    /**
     * The half-open range covered by this period. Weeks are Monday-first calendar weeks, not a
     * trailing 7 days.
     */
    fun range(now: Instant, zone: ZoneId): TimeRange {
        val today = now.atZone(zone).toLocalDate()
        // Monday of the current week. On a Monday it is today itself.
        val thisWeek = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

        val (from, days) = when (this) {
            TODAY -> today to 1L
            TOMORROW -> today.plusDays(1) to 1L
            YESTERDAY -> today.minusDays(1) to 1L
            NEXT_7_DAYS -> today to 7L
            LAST_WEEK -> thisWeek.minusWeeks(1) to 7L
            THIS_WEEK -> thisWeek to 7L
            NEXT_WEEK -> thisWeek.plusWeeks(1) to 7L
        }
        // The end is midnight after the last day, excluded; for example, NEXT_7_DAYS asked on a
        // Wednesday ends at the next Wednesday's start of day.
        return TimeRange(
            from.startOfDay(zone),
            from.plusDays(days).startOfDay(zone),
        )
    }

    private fun LocalDate.startOfDay(zone: ZoneId): Instant = atStartOfDay(zone).toInstant()
}
