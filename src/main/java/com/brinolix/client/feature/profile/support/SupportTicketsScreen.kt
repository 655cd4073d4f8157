/*
 * Renders the support-ticket list screen: an optional support-contact line, an optional live-chat
 * entry card, then one of loading, error, empty or the paged ticket list. Data flows one way from
 * the view model's uiState into the composables, and user actions go back out through the
 * callbacks or the view model's refresh and loadMore. TicketList triggers paging from scroll
 * position. Each TicketRow shows number, status, subject, an unread dot and an SLA line that
 * SlaLine picks from the ticket's status and timestamps.
 */
package com.brinolix.client.feature.profile.support

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.SupportTicketDto
import com.brinolix.client.core.model.TicketStatus
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.asString

/**
 * How many items from the end of the list the last visible item may be before the next page is
 * requested; with 20 items, seeing index 16 (16 >= 20 - 4) triggers loading.
 */
private const val LOAD_MORE_THRESHOLD = 4
/**
 * Unread counts above this are shown as "99+" in the chat badge, e.g. 150 becomes "99+" while 99
 * stays "99".
 */
private const val MAX_BADGE = 99

/** Список тикетов техподдержки. Переход на детали/создание и быстрый чат — через колбэки. */
@Composable
fun SupportTicketsScreen(
    onBack: () -> Unit,
    onNewTicket: () -> Unit,
    onOpenTicket: (String) -> Unit,
    onOpenLiveChat: () -> Unit,
    viewModel: SupportTicketsViewModel = hiltViewModel(),
) {
    // Keyed on the view model instance, so refresh runs when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(viewModel) { viewModel.refresh() }
    // Collection pauses while the lifecycle is below STARTED, so the screen shows the latest state
    // on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    ProfileScaffold(
        title = stringResource(R.string.profile_support_title),
        onBack = onBack,
        // The ticket list is a lazy list with its own scrolling.
        scrollable = false,
        topBarActions = {
            IconButton(onClick = onNewTicket) {
                Icon(Icons.Rounded.Add, stringResource(R.string.profile_ticket_new), tint = TxTheme.colors.primary)
            }
        },
    ) {
        // Контакты поддержки из конфигурации.
        state.config?.let {
            // Shown only when config is non-null; until it arrives, the line is simply absent.
            Text(
                text = stringResource(R.string.profile_support_contact, it.supportEmail, it.supportHours),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
                modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
            )
        }
        if (state.liveChatAvailable) {
            LiveChatCard(unread = state.chatUnread, onClick = onOpenLiveChat)
        }
        when {
            // Branch order matters: loading wins even when tickets exist, and an error replaces
            // the content only when there is nothing to list. With tickets present, the error is
            // not shown here and the list stays.
            state.loading -> LoadingBox()
            // The error is read again after the null check; since the state is an immutable
            // snapshot here, the non-null assertion holds.
            state.error != null && state.tickets.isEmpty() ->
                ErrorBox(state.error!!.asString(), onRetry = viewModel::refresh)
            // Reached only with no error and no tickets; the empty state offers the same action as
            // the top-bar add button.
            state.tickets.isEmpty() -> EmptyState(
                icon = Icons.Rounded.SupportAgent,
                title = stringResource(R.string.profile_support_empty_title),
                subtitle = stringResource(R.string.profile_support_empty_body),
                actionLabel = stringResource(R.string.profile_ticket_new),
                onAction = onNewTicket,
            )
            else -> TicketList(state, onOpen = onOpenTicket, onLoadMore = viewModel::loadMore)
        }
    }
}

@Composable
private fun TicketList(
    state: SupportTicketsUiState,
    onOpen: (String) -> Unit,
    onLoadMore: () -> Unit,
) {
    val listState = rememberLazyListState()
    // Пагинация: дозагружаем, когда доскроллили до хвоста.
    val nearEnd by remember {
        // derivedStateOf re-reads layout on every scroll but only notifies readers when the
        // boolean flips, so the effect below is not restarted each frame. With a short list, e.g.
        // 3 items, 3 >= 3 - 4 holds at once, so the next page is requested right away if one
        // exists.
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - LOAD_MORE_THRESHOLD
        }
    }
    // Restarts only when nearEnd or canLoadMore changes, so loadMore is called once per transition
    // into the near-end state, not on every recomposition.
    androidx.compose.runtime.LaunchedEffect(nearEnd, state.canLoadMore) {
        if (nearEnd && state.canLoadMore) onLoadMore()
    }
    val tickets = state.tickets
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        // Items are keyed by ticket id, which keeps scroll position stable when pages are
        // appended; ids must be unique in the list, since LazyColumn rejects duplicate keys.
        items(count = tickets.size, key = { tickets[it].id }) { index ->
            TicketRow(tickets[index], onClick = { onOpen(tickets[index].id) })
        }
        if (state.loadingMore) {
            // The footer's fixed key cannot clash with ticket ids unless an id equals this string;
            // the footer also counts toward totalItemsCount used by nearEnd.
            item(key = "loading_more") { LoadingMoreIndicator() }
        }
    }
}

@Composable
private fun TicketRow(ticket: SupportTicketDto, onClick: () -> Unit) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(ticketNumber(ticket.number), color = colors.textTertiary, style = TxType.monoS)
                StatusChip(
                    text = stringResource(SupportLabels.status(ticket.status)),
                    tone = SupportLabels.tone(ticket.status),
                    modifier = Modifier.padding(start = TxSpace.s3),
                )
            }
            // Unread tickets get the heavier title style, so they stand out together with the dot
            // at the row's end.
            Text(
                ticket.subject,
                color = colors.textPrimary,
                style = if (ticket.unreadCount > 0) TxType.titleS else TxType.bodyL,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = TxSpace.s2),
            )
            SlaLine(ticket = ticket)
        }
        // The dot has no content description; it only repeats what the bolder subject already
        // shows.
        if (ticket.unreadCount > 0) {
            Box(
                Modifier
                    .padding(start = TxSpace.s3)
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(colors.primary),
            )
        }
    }
}

@Composable
private fun LiveChatCard(unread: Int, onClick: () -> Unit) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.surface2)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(TxSpace.s5),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description because the title and body text next to it carry the meaning for
        // accessibility.
        Icon(Icons.Rounded.Forum, null, tint = colors.primaryText, modifier = Modifier.size(28.dp))
        Column(Modifier.weight(1f).padding(start = TxSpace.s4)) {
            Text(stringResource(R.string.profile_chat_entry_title), color = colors.textPrimary, style = TxType.titleS)
            Text(stringResource(R.string.profile_chat_entry_body), color = colors.textTertiary, style = TxType.bodyS)
        }
        if (unread > 0) {
            // Resolved here because stringResource must run in composition, while the semantics
            // block is not a composable scope.
            val badge = stringResource(R.string.profile_chat_unread, unread)
            Text(
                text = if (unread > MAX_BADGE) "99+" else unread.toString(),
                modifier = Modifier
                    .clip(RoundedCornerShape(TxRadius.pill))
                    .background(colors.primary)
                    .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1)
                    // Счётчик непрочитанных — в описание, а не просто "99+".
                    .semantics { contentDescription = badge },
                color = colors.onPrimary,
                style = TxType.labelS,
            )
        }
    }
}

/** Строка о сроке ответа по SLA, ожидании клиента или времени последнего обновления. */
@Composable
private fun SlaLine(ticket: SupportTicketDto) {
    val colors = TxTheme.colors
    // The team still owes a first reply only while nobody has responded and the ticket is NEW or
    // OPEN.
    val waitingOnUs = ticket.firstRespondedAt == null &&
        (ticket.status == TicketStatus.NEW || ticket.status == TicketStatus.OPEN)
    val due = ticket.slaFirstResponseDueAt
    // Cases are checked in order: a pending first reply with a deadline, then waiting on the
    // client, then the last update time. A NEW ticket with no due date falls through to the
    // last-update line.
    val (text, color) = when {
        waitingOnUs && due != null -> {
            // A past deadline switches both the wording and the color to the overdue warning;
            // otherwise the expected reply time is shown in tertiary color.
            val overdue = ProfileFormat.isPast(due)
            stringResource(
                if (overdue) R.string.profile_ticket_reply_overdue else R.string.profile_ticket_reply_expected,
                ProfileFormat.dateTime(due),
            ) to if (overdue) colors.warning else colors.textTertiary
        }
        ticket.status == TicketStatus.WAITING_CLIENT ->
            stringResource(R.string.profile_ticket_waiting_you) to colors.warning
        else ->
            stringResource(R.string.profile_ticket_updated, ProfileFormat.dateTime(ticket.lastMessageAt)) to colors.textTertiary
    }
    Text(
        text,
        color = color,
        style = TxType.bodyS,
        modifier = Modifier.padding(top = TxSpace.s2),
    )
}

/** Small spinner shown as the list's footer while the next page loads. */
@Composable
private fun LoadingMoreIndicator() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(TxSpace.s5),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(TxSize.icon),
            color = TxTheme.colors.textTertiary,
        )
    }
}
