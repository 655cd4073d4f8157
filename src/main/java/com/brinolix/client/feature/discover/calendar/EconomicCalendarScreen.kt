/*
 * Renders the economic calendar from CalendarViewModel state: a filter chip row, then a loading,
 * error, empty or timeline body, plus bottom sheets for filters and event details. Two pieces of
 * saveable local state drive the sheets: the open filter sheet and the id of the event whose
 * details are shown. One-shot messages from the view model are shown as snackbars and then
 * acknowledged with messageShown, so each is shown once. The timeline takes its time from a clock
 * that ticks every 30 seconds and switches to a 1-second tick while any event is starting soon.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EventBusy
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.EventImpact
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.domain.CalendarItem
import com.brinolix.client.feature.discover.domain.CalendarPeriod
import com.brinolix.client.feature.discover.domain.CalendarTimeline
import com.brinolix.client.feature.discover.domain.EventPhase
import com.brinolix.client.feature.discover.ui.DiscoverFormat
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.EventRow
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.OptionRow
import com.brinolix.client.feature.discover.ui.OptionSheet
import com.brinolix.client.feature.discover.ui.calendarPeriodLabel
import com.brinolix.client.feature.discover.ui.describe
import com.brinolix.client.feature.discover.ui.impactLabel
import com.brinolix.client.feature.discover.ui.rememberNow
import java.time.Instant
import java.time.ZoneId

/** Reminder lead time the bell sets when an event has no reminder yet. */
private const val DefaultReminderMinutes = 15

/**
 * Used to floor the current time to a whole minute. For example, 125_000 ms divided by 60_000
 * gives minute 2, which maps back to 120_000 ms.
 */
private const val MinuteMillis = 60_000L

/**
 * Economic calendar: period/impact/country filters, the event timeline with day
 * headers and a now line, and event reminders with snackbar feedback.
 */
@Composable
fun EconomicCalendarScreen(
    initialEventId: String?,
    onBack: () -> Unit,
    onOpenReminders: () -> Unit,
    onSignIn: () -> Unit,
    viewModel: CalendarViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val resources = LocalResources.current
    // A null value means no filter sheet is open. Because this holds a single value, at most one
    // filter sheet is open at a time.
    var sheet by rememberSaveable { mutableStateOf<CalendarSheet?>(null) }
    // Holds an id rather than an event, so the detail sheet always shows the latest event data
    // after reminder changes. The initial value applies only on first composition; a later change
    // to initialEventId does not reset it.
    var detailEventId by rememberSaveable { mutableStateOf(initialEventId) }

    // onStart runs each time the lifecycle reaches STARTED, including on return from the
    // background. The stop handler does nothing.
    LifecycleStartEffect(Unit) {
        viewModel.onStart()
        onStopOrDispose { }
    }

    val message = state.message
    // Keyed on the message, so a new message restarts the effect and cancels a snackbar still
    // showing for the previous one. When the message is cleared to null, the effect returns
    // without doing anything.
    LaunchedEffect(message) {
        val shown = state.message ?: return@LaunchedEffect
        when (shown) {
            is CalendarMessage.ReminderSet -> {
                // minutesBefore serves as both the plural count and the format argument. For
                // example, 15 selects the plural form for 15 and inserts 15.
                val text = resources.getQuantityString(
                    R.plurals.discover_reminder_set_message,
                    shown.minutesBefore,
                    shown.minutesBefore,
                )
                val label = resources.getString(R.string.discover_reminder_change)
                val result = snackbarHostState.showSnackbar(
                    message = text,
                    actionLabel = label,
                    duration = SnackbarDuration.Short,
                )
                // Tapping the change action opens the detail sheet for that event, where the lead
                // time can be edited.
                if (result == SnackbarResult.ActionPerformed) {
                    detailEventId = shown.eventId
                }
            }
            CalendarMessage.ReminderRemoved -> snackbarHostState.showSnackbar(
                message = resources.getString(R.string.discover_reminder_removed),
            )
            CalendarMessage.SignInRequired -> {
                val result = snackbarHostState.showSnackbar(
                    message = resources.getString(R.string.discover_reminder_sign_in),
                    actionLabel = resources.getString(R.string.discover_sign_in),
                )
                // The message is acknowledged before navigating. If onSignIn removes this screen
                // from composition, the effect is cancelled and the call after the when would not
                // run.
                if (result == SnackbarResult.ActionPerformed) {
                    viewModel.messageShown()
                    onSignIn()
                }
            }
            is CalendarMessage.Failed -> snackbarHostState.showSnackbar(
                message = shown.error.describe(resources),
            )
        }
        // showSnackbar suspends until the snackbar is dismissed or times out, so this runs only
        // after the user has seen the message. Clearing the message lets an identical message
        // trigger the effect again.
        viewModel.messageShown()
    }

    DiscoverPage(
        title = stringResource(R.string.discover_events),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        actions = {
            IconButton(onClick = onOpenReminders) {
                Icon(Icons.Rounded.Notifications, contentDescription = null)
            }
        },
    ) {
        // The filter row stays visible in every body state, including loading and error.
        FilterRow(state, viewModel) { sheet = it }
        val error = state.error
        // The checks run in order: loading takes precedence over an error, and an error over an
        // empty list.
        when {
            state.loading -> LoadingBlock()
            error != null -> ErrorBlock(
                error = error,
                onRetry = viewModel::reload,
                onSignIn = onSignIn,
            )
            // listOfNotNull drops links that takeUnless turned into null. The reset link appears
            // only for a non-default filter, and the Next 7 days link only when that period is not
            // already selected, so zero, one or two links are shown.
            state.visibleEvents.isEmpty() -> EmptyState(
                icon = Icons.Rounded.EventBusy,
                title = stringResource(R.string.discover_events_empty_title),
                subtitle = stringResource(R.string.discover_events_empty_subtitle),
                links = listOfNotNull(
                    EmptyStateLink(stringResource(R.string.discover_filter_reset), viewModel::resetFilter)
                        .takeUnless { state.filter.isDefault() },
                    EmptyStateLink(calendarPeriodLabel(CalendarPeriod.NEXT_7_DAYS)) {
                        viewModel.setPeriod(CalendarPeriod.NEXT_7_DAYS)
                    }.takeUnless { state.filter.period == CalendarPeriod.NEXT_7_DAYS },
                ),
            )
            else -> Timeline(
                state = state,
                onOpenEvent = { detailEventId = it.id },
                onBell = { event ->
                    // No reminder yet: set the default one; otherwise open the
                    // detail sheet to change or remove it.
                    if (event.reminderMinutesBefore == null) {
                        viewModel.setReminder(event.id, DefaultReminderMinutes)
                    } else {
                        detailEventId = event.id
                    }
                },
            )
        }
    }

    // The detail sheet below is independent of this one and can be open at the same time as a
    // filter sheet.
    when (sheet) {
        CalendarSheet.PERIOD -> OptionSheet(
            title = stringResource(R.string.discover_filter_period),
            onDismiss = { sheet = null },
        ) {
            // Choosing a period applies it and closes the sheet in the same tap.
            CalendarPeriod.entries.forEach { period ->
                OptionRow(
                    label = calendarPeriodLabel(period),
                    selected = state.filter.period == period,
                    onClick = {
                        viewModel.setPeriod(period)
                        sheet = null
                    },
                )
            }
        }
        CalendarSheet.IMPACT -> OptionSheet(
            title = stringResource(R.string.discover_filter_impact),
            onDismiss = { sheet = null },
        ) {
            // The impact sheet stays open after each tap so several levels can be toggled in turn.
            // Any clears the set and shows as selected while the set is empty.
            OptionRow(
                label = stringResource(R.string.discover_impact_any),
                selected = state.filter.impacts.isEmpty(),
                onClick = viewModel::clearImpacts,
            )
            listOf(EventImpact.HIGH, EventImpact.MEDIUM, EventImpact.LOW).forEach { level ->
                OptionRow(
                    label = impactLabel(level),
                    selected = level in state.filter.impacts,
                    onClick = { viewModel.toggleImpact(level) },
                )
            }
        }
        // Countries are applied only through onApply, as one whole set, and applying also closes
        // the sheet.
        CalendarSheet.COUNTRIES -> CountrySheet(
            countries = state.countries,
            selected = state.filter.countries,
            onApply = {
                viewModel.setCountries(it)
                sheet = null
            },
            onDismiss = { sheet = null },
        )
        null -> Unit
    }

    // The lookup uses state.events rather than visibleEvents, so the detail stays open when the
    // filters hide its event. If no event has this id, no sheet is shown but the id is kept.
    val detailEvent = state.events.find { it.id == detailEventId }
    if (detailEvent != null) {
        // Controls are marked as saving while the view model lists this event id in busyEventIds.
        EventDetailSheet(
            event = detailEvent,
            busy = detailEvent.id in state.busyEventIds,
            onSetReminder = { minutes -> viewModel.setReminder(detailEvent.id, minutes) },
            onRemoveReminder = { viewModel.removeReminder(detailEvent.id) },
            onDismiss = { detailEventId = null },
        )
    }
}

// ── Filter row ──────────────────────────────────────────────────────────────

@Composable
private fun FilterRow(
    state: CalendarUiState,
    viewModel: CalendarViewModel,
    onOpenSheet: (CalendarSheet) -> Unit,
) {
    val filter = state.filter
    LazyRow(
        contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // Items use fixed keys, so the period, impact and country chips keep their identity when
        // the reset chip appears or disappears at the front.
        if (!filter.isDefault()) {
            item(key = "reset") {
                TxFilterChip(
                    label = stringResource(R.string.discover_filter_reset),
                    selected = false,
                    onClick = { viewModel.resetFilter() },
                )
            }
        }
        item(key = "period") {
            TxFilterChip(
                label = calendarPeriodLabel(filter.period),
                selected = filter.period != CalendarPeriod.THIS_WEEK,
                onClick = { onOpenSheet(CalendarSheet.PERIOD) },
            )
        }
        item(key = "impact") {
            TxFilterChip(
                label = when (filter.impacts.size) {
                    0 -> stringResource(R.string.discover_impact_any)
                    1 -> impactLabel(filter.impacts.first())
                    else -> pluralStringResource(
                        R.plurals.discover_impacts_selected,
                        filter.impacts.size,
                        filter.impacts.size,
                    )
                },
                selected = filter.impacts.isNotEmpty(),
                onClick = { onOpenSheet(CalendarSheet.IMPACT) },
            )
        }
        item(key = "countries") {
            TxFilterChip(
                label = when (filter.countries.size) {
                    0 -> stringResource(R.string.discover_countries_all)
                    1 -> DiscoverFormat.countryName(filter.countries.first())
                    else -> pluralStringResource(
                        R.plurals.discover_countries_selected,
                        filter.countries.size,
                        filter.countries.size,
                    )
                },
                selected = filter.countries.isNotEmpty(),
                onClick = { onOpenSheet(CalendarSheet.COUNTRIES) },
            )
        }
    }
}

// ── Timeline ────────────────────────────────────────────────────────────────

@Composable
private fun Timeline(
    state: CalendarUiState,
    onOpenEvent: (EconomicEventDto) -> Unit,
    onBell: (EconomicEventDto) -> Unit,
) {
    val zone = ZoneId.systemDefault()
    val events = state.visibleEvents
    // A coarse clock drives the timeline; while an event is starting soon, a
    // per-second clock drives the countdowns. The timeline itself is rebuilt
    // only when the minute changes.
    val perMinuteNow = rememberNow(30_000L)
    // Events with no start time (startMs returns null) never count as starting soon. The phase
    // check uses the coarse clock, so switching to the fast clock can lag by up to one 30-second
    // tick.
    val soonActive = events.any { event ->
        CalendarTimeline.startMs(event)?.let { start ->
            CalendarTimeline.phase(start, perMinuteNow) == EventPhase.STARTING_SOON
        } ?: false
    }
    // While an event is starting soon, nowMs comes from the 1-second clock, so TimelineItem
    // countdowns update every second.
    val nowMs = if (soonActive) rememberNow(1_000L) else perMinuteNow
    val minute = nowMs / MinuteMillis
    val period = state.range
    // The now line is shown only when the range is non-null and contains the current instant; a
    // null range yields false.
    val showNow = period?.contains(Instant.ofEpochMilli(nowMs)) == true
    // The list is rebuilt only when the events, the minute or showNow change, so per-second ticks
    // within one minute reuse it. build receives the time floored to the minute, for example
    // 120_000 for a nowMs of 125_000.
    val items = remember(events, minute, showNow) {
        CalendarTimeline.build(events, minute * MinuteMillis, zone, showNow)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = TxSpace.s8),
    ) {
        // Items are keyed by item.key, so rows keep their identity when the list is rebuilt.
        items(items, key = { it.key }) { item ->
            TimelineItem(
                item = item,
                nowMs = nowMs,
                onOpenEvent = onOpenEvent,
                onBell = onBell,
            )
        }
    }
}

/**
 * One timeline row: a day header, the now line, or an event whose phase is read against [nowMs],
 * so its badge and countdown follow the running clock between rebuilds of the list.
 */
@Composable
private fun TimelineItem(
    item: CalendarItem,
    nowMs: Long,
    onOpenEvent: (EconomicEventDto) -> Unit,
    onBell: (EconomicEventDto) -> Unit,
) {
    when (item) {
        is CalendarItem.DayHeader -> DayHeader(item)
        CalendarItem.NowLine -> NowLine(nowMs)
        is CalendarItem.Event -> EventRow(
            event = item.event,
            phase = CalendarTimeline.phase(item.startsAtMs, nowMs),
            startsAtMs = item.startsAtMs,
            nowMs = nowMs,
            onClick = { onOpenEvent(item.event) },
            onBell = { onBell(item.event) },
        )
    }
}

/** A day section marker; today's is labelled. */
@Composable
internal fun DayHeader(header: CalendarItem.DayHeader) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TxTheme.colors.bg)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The date takes the remaining width through its weight, which pushes the today label to
        // the end of the row.
        Text(
            text = DiscoverFormat.dayHeader(header.date),
            modifier = Modifier.weight(1f),
            color = TxTheme.colors.textSecondary,
            style = TxType.labelM,
        )
        if (header.isToday) {
            Text(
                text = stringResource(R.string.discover_period_today),
                color = TxTheme.colors.primaryText,
                style = TxType.labelM,
            )
        }
    }
}

/** The current-time line across the timeline. */
@Composable
internal fun NowLine(nowMs: Long) {
    val colors = TxTheme.colors
    Box(
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
        contentAlignment = Alignment.TopStart,
    ) {
        // From start to end the row draws an 8 dp dot, the formatted time, a 2 dp rule filling the
        // remaining width, and then the now label.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(colors.primary),
            )
            Text(
                text = DiscoverFormat.time(Instant.ofEpochMilli(nowMs)),
                modifier = Modifier.padding(horizontal = TxSpace.s3),
                color = colors.primaryText,
                style = TxType.numS,
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(2.dp)
                    .background(colors.primary),
            )
            Text(
                text = stringResource(R.string.discover_now_line),
                modifier = Modifier.padding(start = TxSpace.s3),
                color = colors.textTertiary,
                style = TxType.labelS,
            )
        }
    }
}
