/*
 * Holds the calendar's period, impact and country choices and filters an event list by them. Only
 * impacts and countries are checked in apply; period plays no part there.
 */
package com.brinolix.client.feature.discover.domain

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.EventImpact

/**
 * The single "what the user asked to see" value. Multi-value axes mean "empty = no constraint
 * on that axis". Values within one axis are a disjunction and the axes are a conjunction: a chip
 * set of {HIGH, MEDIUM} means "high OR medium".
 */
data class CalendarFilter(
    val period: CalendarPeriod = CalendarPeriod.THIS_WEEK,
    val impacts: Set<EventImpact> = emptySet(),
    val countries: Set<String> = emptySet(),
) {
    /**
     * True only when all three fields equal the constructor defaults (THIS_WEEK, no impacts, no
     * countries), using data-class equality.
     */
    fun isDefault(): Boolean = this == CalendarFilter()

    /** The events that pass every non-empty axis. */
    fun apply(events: List<EconomicEventDto>): List<EconomicEventDto> = events.filter { event ->
        (impacts.isEmpty() || event.impact in impacts) &&
            (countries.isEmpty() || event.countryCode in countries)
    }
}
