/*
 * Keeps the whole economic calendar screen as one immutable value, where each change produces a
 * copy. Events are stored unfiltered, and visibleEvents and countries are computed on every read.
 * As a result they always match the current events and filter. Countries come from all loaded
 * events, not only the visible ones.
 */
package com.brinolix.client.feature.discover.calendar

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.CalendarFilter
import com.brinolix.client.feature.discover.domain.TimeRange

/** UI state of the economic calendar. */
data class CalendarUiState(
    val signedIn: Boolean = false,
    val filter: CalendarFilter = CalendarFilter(),
    val range: TimeRange? = null,
    val events: List<EconomicEventDto> = emptyList(),
    val loading: Boolean = true,
    val error: DiscoverError? = null,
    val busyEventIds: Set<String> = emptySet(),
    val message: CalendarMessage? = null,
) {
    /**
     * Passes every loaded event through filter.apply on each access, so a new filter changes what
     * is shown without altering events.
     */
    val visibleEvents: List<EconomicEventDto> get() = filter.apply(events)

    /** Distinct country codes of the loaded events, in first-seen order. */
    val countries: List<String> get() = events.map { it.countryCode }.distinct()
}
