/*
 * Turns a history preset or two picked dates into an inclusive day range, then maps that range to
 * a half-open instant interval in a caller-given zone. The factories take today as a parameter
 * rather than reading a clock, so a range depends only on its inputs. The zone is applied only
 * when from or to is called, so one range can be queried in any zone.
 */
package com.brinolix.client.feature.trade.domain

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/** A resolved time range for a history query — dates and the instants they map to. */
data class HistoryRange(
    val preset: HistoryPreset,
    /** First day of the range (inclusive). */
    val startDate: LocalDate,
    /** Last day of the range (inclusive). */
    val endDate: LocalDate,
) {
    /** Inclusive lower bound — local day start. */
    fun from(zone: ZoneId): Instant = startDate.atStartOfDay(zone).toInstant()

    /** Upper bound — the *exclusive* start of the day after [endDate]. */
    fun to(zone: ZoneId): Instant = endDate.plusDays(1).atStartOfDay(zone).toInstant()

    companion object {
        /**
         * Resolves a [preset] into a concrete range. "Current week" starts on [firstDayOfWeek];
         * the week/month presets end at [today].
         */
        fun preset(
            preset: HistoryPreset,
            today: LocalDate,
            firstDayOfWeek: DayOfWeek,
        ): HistoryRange = when (preset) {
            HistoryPreset.TODAY -> HistoryRange(preset, today, today)
            // If today is a Wednesday and firstDayOfWeek is Monday, the start is the preceding
            // Monday; if today is itself a Monday, previousOrSame keeps today.
            HistoryPreset.CURRENT_WEEK ->
                HistoryRange(preset, today.with(TemporalAdjusters.previousOrSame(firstDayOfWeek)), today)
            // On day 17 of a month the range is day 1 through day 17.
            HistoryPreset.CURRENT_MONTH -> HistoryRange(preset, today.withDayOfMonth(1), today)
            // Going back seven days gives eight calendar days, counting both ends.
            HistoryPreset.LAST_WEEK -> HistoryRange(preset, today.minusWeeks(1), today)
            // When the earlier month is shorter, minusMonths clamps to its last valid day, so the
            // 31st becomes the 30th.
            HistoryPreset.LAST_MONTH -> HistoryRange(preset, today.minusMonths(1), today)
            HistoryPreset.LAST_3_MONTHS -> HistoryRange(preset, today.minusMonths(3), today)
            // CUSTOM has no fixed window; it resolves to today.
            HistoryPreset.CUSTOM -> HistoryRange(preset, today, today)
        }

        /** A custom range from two picked dates — swapped if reversed, clamped to not exceed [today]. */
        fun custom(start: LocalDate, end: LocalDate, today: LocalDate): HistoryRange {
            // The swap ensures s is never after e.
            val (s, e) = if (start.isAfter(end)) end to start else start to end
            // Clamping each end separately collapses a range wholly in the future to today..today.
            return HistoryRange(HistoryPreset.CUSTOM, s.notAfter(today), e.notAfter(today))
        }

        private fun LocalDate.notAfter(limit: LocalDate): LocalDate = if (isAfter(limit)) limit else this
    }
}
