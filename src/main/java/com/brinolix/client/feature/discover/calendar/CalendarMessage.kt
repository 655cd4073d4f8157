/*
 * Defines the closed set of messages the calendar shows the user; because the interface is sealed,
 * a when over CalendarMessage can cover every case without an else branch.
 */
package com.brinolix.client.feature.discover.calendar

import com.brinolix.client.feature.discover.data.DiscoverError

/** Message shown to the user on the economic calendar. */
sealed interface CalendarMessage {
    /**
     * Carries the event's id and the lead time, in minutes, of the reminder just set.
     */
    data class ReminderSet(val eventId: String, val minutesBefore: Int) : CalendarMessage

    data object ReminderRemoved : CalendarMessage

    data class Failed(val error: DiscoverError) : CalendarMessage

    /** The user must sign in before a reminder can be set. */
    data object SignInRequired : CalendarMessage
}
