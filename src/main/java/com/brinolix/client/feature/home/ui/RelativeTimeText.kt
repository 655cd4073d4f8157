/*
 * Renders each RelativeTime case as display text during composition. Counts come from string
 * resources, and older dates use a day and short-month pattern in the default locale.
 */
package com.brinolix.client.feature.home.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.feature.home.R
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Resolve a [RelativeTime] into a localized, display-ready string. */
@Composable
fun RelativeTime.asText(): String =
    when (this) {
        // An unparseable timestamp shows nothing rather than placeholder text.
        RelativeTime.Unknown -> ""
        RelativeTime.JustNow -> stringResource(R.string.home_time_just_now)
        is RelativeTime.MinutesAgo -> stringResource(R.string.home_time_minutes_ago, minutes)
        is RelativeTime.HoursAgo -> stringResource(R.string.home_time_hours_ago, hours)
        RelativeTime.Yesterday -> stringResource(R.string.home_time_yesterday)
        is RelativeTime.Date -> date.format(
            DateTimeFormatter.ofPattern(if (sameYear) "d MMM" else "d MMM yyyy", Locale.getDefault()),
        )
    }
