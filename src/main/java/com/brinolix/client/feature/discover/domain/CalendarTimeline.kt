/*
 * Turns raw events into calendar state relative to a caller-supplied now. startMs parses each
 * event's instant, and phase classifies it against now. build merges events and an optional now
 * marker into one time-sorted list with day headers, and upcoming picks the next events. Events
 * with unparseable times are dropped everywhere.
 */
package com.brinolix.client.feature.discover.domain

import com.brinolix.client.core.model.EconomicEventDto
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeParseException

/**
 * Calendar derivations from an event list and a given "now". Everything here is a pure function.
 */
internal object CalendarTimeline {

    /**
     * How far before "now" an event counts as starting soon, and how far after "now" it still
     * counts as just started.
     */
    const val STARTING_SOON_MS = 15 * 60_000L
    const val JUST_STARTED_MS = 15 * 60_000L

    /**
     * With now at 12:00: a 12:20 start is UPCOMING, 12:15 is STARTING_SOON, 12:00 and 11:45 are
     * JUST_STARTED, and 11:44 is PAST.
     */
    fun phase(startMs: Long, nowMs: Long): EventPhase = when {
        startMs > nowMs + STARTING_SOON_MS -> EventPhase.UPCOMING
        startMs > nowMs -> EventPhase.STARTING_SOON
        startMs >= nowMs - JUST_STARTED_MS -> EventPhase.JUST_STARTED
        else -> EventPhase.PAST
    }

    /**
     * Flat rows: a day header before each day's first event, and the "now" marker at its
     * chronological position. Events whose start time can't be parsed are omitted.
     */
    fun build(
        events: List<EconomicEventDto>,
        nowMs: Long,
        zone: ZoneId,
        showNowLine: Boolean,
    ): List<CalendarItem> {
        // Pairs each item with its sort time so events and the now marker order together.
        // sortedWith is stable, so events at the same time keep their input order.
        data class Row(val atMs: Long, val item: CalendarItem)

        val rows = events.mapNotNull { event ->
            val ms = startMs(event) ?: return@mapNotNull null
            Row(ms, CalendarItem.Event(event, ms, phase(ms, nowMs)))
        }.let { all ->
            if (showNowLine) all + Row(nowMs, CalendarItem.NowLine) else all
        }

        // On equal times the "now" marker sorts after the events.
        val sorted = rows.sortedWith(
            compareBy<Row> { it.atMs }.thenBy { if (it.item is CalendarItem.NowLine) 1 else 0 },
        )
        val today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()

        val out = mutableListOf<CalendarItem>()
        var currentDay: LocalDate? = null
        for (row in sorted) {
            // A header is emitted whenever the local date in the given zone changes. This includes
            // the now marker's date when no event falls on it.
            val day = Instant.ofEpochMilli(row.atMs).atZone(zone).toLocalDate()
            if (day != currentDay) {
                out += CalendarItem.DayHeader(day, isToday = day == today)
                currentDay = day
            }
            out += row.item
        }
        return out
    }

    /**
     * Events starting after [nowMs], earliest first, at most [limit] of them.
     */
    fun upcoming(events: List<EconomicEventDto>, nowMs: Long, limit: Int): List<EconomicEventDto> =
        events.mapNotNull { event -> startMs(event)?.let { event to it } }
            .filter { (_, ms) -> ms > nowMs }
            .sortedBy { (_, ms) -> ms }
            .take(limit)
            .map { (event, _) -> event }

    /**
     * Instant.parse requires an ISO-8601 instant. Any other format is caught and yields null, so
     * callers skip that event instead of failing.
     */
    fun startMs(event: EconomicEventDto): Long? =
        try {
            Instant.parse(event.scheduledAt).toEpochMilli()
        } catch (e: DateTimeParseException) {
            null
        }
}
