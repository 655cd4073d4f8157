/*
 * Defines the calendar list's row kinds, each with a string key whose prefix keeps day, event and
 * now rows apart.
 */
package com.brinolix.client.feature.discover.domain

import com.brinolix.client.core.model.EconomicEventDto
import java.time.LocalDate

/**
 * A row in the calendar list. [Event] carries the parsed start time. [NowLine] is placed at its
 * chronological position.
 */
internal sealed interface CalendarItem {
    val key: String

    data class DayHeader(
        val date: LocalDate,
        val isToday: Boolean,
    ) : CalendarItem {
        override val key get() = "day_$date"
    }

    data class Event(
        val event: EconomicEventDto,
        val startsAtMs: Long,
        val phase: EventPhase,
    ) : CalendarItem {
        /**
         * Unique only while event ids are unique in the list.
         */
        override val key get() = "event_${event.id}"
    }

    data object NowLine : CalendarItem {
        override val key get() = "now"
    }
}
