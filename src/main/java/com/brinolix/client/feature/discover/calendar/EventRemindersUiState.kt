package com.brinolix.client.feature.discover.calendar

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.feature.discover.data.DiscoverError

/**
 * Reminders screen state: the list of the signed-in user's events
 * carrying a reminder (filtered to `reminderMinutesBefore != null`),
 * cancel flow, and load/error surface.
 */
data class EventRemindersUiState(
    val signedIn: Boolean = false,
    val loading: Boolean = true,
    val events: List<EconomicEventDto> = emptyList(),
    val error: DiscoverError? = null,
    /** Event ids with a cancel request in flight. */
    val busyEventIds: Set<String> = emptySet(),
    /** One-shot error from a failed cancel (shown once, then cleared). */
    val removeError: DiscoverError? = null,
)
