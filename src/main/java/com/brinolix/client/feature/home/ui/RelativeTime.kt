/*
 * These are the cases that HomeFormat.relative produces. The when in RelativeTime.asText covers
 * them exhaustively, so a new case must also get a branch there.
 */
package com.brinolix.client.feature.home.ui

import java.time.LocalDate

/** How a moment in time should be rendered relative to "now". */
sealed interface RelativeTime {
    data object Unknown : RelativeTime

    data object JustNow : RelativeTime

    data class MinutesAgo(val minutes: Int) : RelativeTime

    data class HoursAgo(val hours: Int) : RelativeTime

    data object Yesterday : RelativeTime

    /** An earlier date; year shown only when it differs from the current year. */
    data class Date(val date: LocalDate, val sameYear: Boolean) : RelativeTime
}
