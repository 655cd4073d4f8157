/*
 * Lists the signed-in user's upcoming economic events that carry a reminder, from
 * EventRemindersViewModel state. The body shows a loading block, an error block (which offers
 * sign-in when the list needs it), an empty state leading to the calendar, or one row per event
 * with a remove button that is disabled while its request runs. A failed removal is shown once as
 * a snackbar and then acknowledged with removeErrorShown.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.ui.DiscoverFormat
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.ImpactBadge
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.describe
import com.brinolix.client.feature.discover.ui.relativeDateTime

/**
 * My event reminders: the upcoming events with a reminder, each removable, with a way back to the
 * calendar and a sign-in prompt for signed-out users.
 */
@Composable
fun EventRemindersScreen(
    onBack: () -> Unit,
    onOpenCalendar: () -> Unit,
    onSignIn: () -> Unit,
    viewModel: EventRemindersViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val resources = LocalResources.current

    val removeError = state.removeError
    // Keyed on the error, so each failure is shown once; clearing it lets the same error show again.
    LaunchedEffect(removeError) {
        if (removeError == null) return@LaunchedEffect
        snackbarHostState.showSnackbar(message = removeError.describe(resources))
        viewModel.removeErrorShown()
    }

    DiscoverPage(
        title = stringResource(R.string.discover_reminders_title),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
    ) {
        val error = state.error
        when {
            state.loading -> LoadingBlock()
            // A signed-out user gets SignInRequired here, which the block turns into a sign-in button.
            error != null -> ErrorBlock(error = error, onRetry = viewModel::load, onSignIn = onSignIn)
            state.events.isEmpty() -> EmptyState(
                icon = Icons.Rounded.NotificationsOff,
                title = stringResource(R.string.discover_reminders_empty_title),
                subtitle = stringResource(R.string.discover_reminders_empty_subtitle),
                actionLabel = stringResource(R.string.discover_reminders_browse),
                onAction = onOpenCalendar,
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = TxSpace.s8),
            ) {
                items(state.events, key = { it.id }) { event ->
                    ReminderRow(
                        event = event,
                        busy = event.id in state.busyEventIds,
                        onRemove = { viewModel.remove(event.id) },
                    )
                }
            }
        }
    }
}

/** One reminder: flag and title, start time with impact, the lead time, and a remove button. */
@Composable
private fun ReminderRow(event: EconomicEventDto, busy: Boolean, onRemove: () -> Unit) {
    val colors = TxTheme.colors
    val minutes = event.reminderMinutesBefore ?: 0
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = TxSpace.gutter, top = TxSpace.s3, bottom = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = relativeDateTime(event.scheduledAt),
                        style = TxType.labelM,
                        color = colors.textSecondary,
                    )
                    ImpactBadge(event.impact)
                }
                Text(
                    text = listOf(DiscoverFormat.flag(event.countryCode), event.title)
                        .filter(String::isNotEmpty).joinToString(" "),
                    modifier = Modifier.padding(top = TxSpace.s2),
                    style = TxType.titleS,
                    color = colors.textPrimary,
                )
                Text(
                    text = pluralStringResource(R.plurals.discover_reminder_minutes_before, minutes, minutes),
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                )
            }
            // Disabled while the removal runs, so a second tap sends nothing.
            IconButton(onClick = onRemove, enabled = !busy) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.discover_reminder_remove),
                    tint = colors.textTertiary,
                )
            }
        }
        HorizontalDivider(modifier = Modifier.padding(start = TxSpace.gutter), color = colors.stroke1)
    }
}
