/*
 * Renders the notification mailbox: MailboxScreen collects NotificationsViewModel's UI state and
 * passes its actions to MailboxContent. MailboxContent then shows a spinner, an error, an empty
 * state or the paged list. MailList watches the scroll position and asks for the next page near
 * the end, while each MailRow reports taps back up. A tap marks the message read and stores its
 * id, and the screen looks that id up in the current items to show MessageSheet. The sheet's
 * open-link and delete actions clear the id before calling out, and senderLabel and icon turn a
 * NotificationType into the text and glyph the rows and sheet use.
 */
package com.brinolix.client.feature.home.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LocalOffer
import androidx.compose.material.icons.rounded.MarkEmailRead
import androidx.compose.material.icons.rounded.MarkunreadMailbox
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.NotificationDto
import com.brinolix.client.core.model.NotificationType
import com.brinolix.client.feature.home.R
import com.brinolix.client.feature.home.ui.HomeFormat
import com.brinolix.client.feature.home.ui.asString
import java.time.Instant
import java.time.ZoneId

/** Load the next page once the last visible row is within this many rows of the end. */
private const val LOAD_MORE_THRESHOLD = 4

/**
 * Diameter of the circular type badge at the start of each row.
 */
private val ICON_SIZE = 40.dp
private val ROW_TEXT_START = 72.dp

/**
 * Mailbox list. Tapping a message marks it read and opens a bottom sheet with
 * the full body and an optional link; the sheet can also delete the message.
 */
@Composable
fun MailboxScreen(
    onBack: () -> Unit,
    onOpenLink: (String) -> Unit,
    viewModel: NotificationsViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection stops observing while the screen is below STARTED, so state is
    // the latest value emitted while visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Holding the open message's ID (not the DTO) keeps the sheet live against
    // list refreshes; `rememberSaveable` keeps it open across rotation.
    var openId by rememberSaveable { mutableStateOf<String?>(null) }

    // The content only reports events; every change to the data goes through the view model, and
    // openId is the one piece of state this screen owns.
    MailboxContent(
        state = state,
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onRetry = viewModel::reload,
        onLoadMore = viewModel::loadMore,
        onMarkAllRead = viewModel::markAllRead,
        onOpen = { message ->
            viewModel.markRead(message)
            openId = message.id
        },
    )

    // Resolved live from the list, so a message that disappears closes the sheet.
    val message = openId?.let { id -> state.items.firstOrNull { it.id == id } }
    // If openId is set but its id is not among the loaded items, nothing is shown yet openId stays
    // set, so the sheet comes back if that id appears in a later state.
    if (message != null) {
        // Each action clears openId before handing off, so the sheet leaves composition and never
        // renders a message that delete is already removing.
        MessageSheet(
            message = message,
            onOpenLink = { link ->
                openId = null
                onOpenLink(link)
            },
            onDelete = {
                openId = null
                viewModel.delete(message)
            },
            onDismiss = { openId = null },
        )
    }
}

/**
 * Picks the body by priority: loading beats everything, then an error only when nothing is loaded,
 * then the empty state, then the list. An error with items still present falls through to the
 * list, so a failed refresh keeps existing messages on screen.
 */
@Composable
private fun MailboxContent(
    state: NotificationsUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onMarkAllRead: () -> Unit,
    onOpen: (NotificationDto) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg),
    ) {
        TxTopBar(
            title = when {
                // Example: unreadCount 3 gives the unread title formatted with 3, and zero falls
                // back to the plain title.
                state.unreadCount > 0 ->
                    stringResource(R.string.home_mailbox_title_unread, state.unreadCount)
                else -> stringResource(R.string.home_mailbox_title)
            },
            onBack = onBack,
            actions = {
                // Hidden once everything is read instead of disabled.
                if (state.unreadCount > 0) {
                    IconButton(onClick = onMarkAllRead) {
                        Icon(
                            imageVector = Icons.Rounded.MarkEmailRead,
                            contentDescription = stringResource(R.string.home_mailbox_mark_read),
                        )
                    }
                }
            },
        )

        // Copied into a local so the null check below smart-casts it for error.asString().
        val error = state.error
        when {
            state.loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator()
            }
            // Failed with nothing to show: an error, not an empty mailbox.
            error != null && state.items.isEmpty() -> EmptyState(
                icon = Icons.Rounded.Info,
                title = stringResource(R.string.home_error_title),
                subtitle = error.asString(),
                actionLabel = stringResource(R.string.home_retry),
                onAction = onRetry,
            )
            // Reached only when items are empty and error is null, meaning a load that succeeded
            // with no messages.
            state.items.isEmpty() -> EmptyState(
                icon = Icons.Rounded.MarkunreadMailbox,
                title = stringResource(R.string.home_mailbox_empty),
                subtitle = stringResource(R.string.home_notifications_empty_body),
            )
            else -> PullToRefreshBox(
                isRefreshing = state.refreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Refreshing shows the pull indicator over the existing list, separate from the
                // full-screen loading branch above.
                MailList(state = state, onLoadMore = onLoadMore, onOpen = onOpen)
            }
        }
    }
}

/**
 * Owns its scroll state, so the scroll position resets whenever MailList leaves composition, for
 * example when the content switches to the spinner branch.
 */
@Composable
private fun MailList(
    state: NotificationsUiState,
    onLoadMore: () -> Unit,
    onOpen: (NotificationDto) -> Unit,
) {
    val listState = rememberLazyListState()
    // derivedStateOf turns per-frame layout changes into a Boolean that changes only when the
    // threshold is crossed, so the effect below reacts to that flip rather than to every scroll.
    val nearEnd by remember {
        derivedStateOf {
            // With nothing visible lastVisible is 0. Example: with 20 items and a threshold of 4,
            // nearEnd turns true once index 16 is visible, and with 4 or fewer items index 0
            // already satisfies it.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= listState.layoutInfo.totalItemsCount - LOAD_MORE_THRESHOLD
        }
    }
    // Runs only when one of its keys changes, so staying near the end calls onLoadMore once per
    // change of nearEnd or canLoadMore, not once per frame.
    LaunchedEffect(nearEnd, state.canLoadMore) {
        if (nearEnd && state.canLoadMore) onLoadMore()
    }

    // Resolved once per loaded page, not per row.
    val now = remember(state.items) { Instant.now() }
    // Read once while MailList stays composed, so a system time zone change during that time is
    // not picked up.
    val zone = remember { ZoneId.systemDefault() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
    ) {
        // Keying by id keeps row identity and scroll position when items are inserted, removed or
        // reordered, and ids must be unique because LazyColumn rejects duplicate keys.
        items(state.items, key = { it.id }) { message ->
            MailRow(
                message = message,
                date = MailboxFormat.date(message.createdAt, now, zone),
                onOpen = onOpen,
            )
        }
        // The trailing spinner row counts in totalItemsCount, which moves the near-end threshold
        // by one row while it shows.
        if (state.loadingMore) {
            item(key = "loading_more") { loadingMoreIndicator() }
        }
    }
}

/** Small spinner shown as the list's footer while the next page loads. */
@Composable
private fun loadingMoreIndicator() {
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

/**
 * One message: type icon, sender name and date, then subject and an unread dot.
 */
@Composable
private fun MailRow(
    message: NotificationDto,
    date: String,
    onOpen: (NotificationDto) -> Unit,
) {
    val colors = TxTheme.colors
    // A null readAt marks the message unread, and this one flag drives the badge colour, icon
    // tint, text styles and the dot.
    val unread = message.readAt == null
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpen(message) }
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(ICON_SIZE)
                .clip(CircleShape)
                .background(if (unread) colors.primaryContainer else colors.surface2),
            contentAlignment = Alignment.Center,
        ) {
            // Has no content description; the sender label beside it already names the type.
            Icon(
                imageVector = icon(message.type),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (unread) colors.primaryText else colors.textSecondary,
            )
        }
        // weight(1f) gives the text column all the width left after the badge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = TxSpace.s4),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Sender takes the free width and ellipsizes, so the date beside it keeps its full
                // width.
                Text(
                    text = senderLabel(message.type),
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    style = if (unread) TxType.titleM else TxType.bodyL,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = date,
                    modifier = Modifier.padding(start = TxSpace.s3),
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                )
            }
            Row(
                modifier = Modifier.padding(top = TxSpace.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Title may wrap to two lines before ellipsizing, and it shares the row with the
                // unread dot.
                Text(
                    text = message.title,
                    modifier = Modifier.weight(1f),
                    color = if (unread) colors.textPrimary else colors.textSecondary,
                    style = if (unread) TxType.titleS else TxType.bodyM,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The dot appears only while unread, so a read row's title stretches to the edge.
                if (unread) {
                    Box(
                        modifier = Modifier
                            .padding(start = TxSpace.s3)
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(colors.primary),
                    )
                }
            }
        }
    }
}

/**
 * Shows the full message, and offers a primary button only when the message has a link: a null
 * link makes both the label and the handler null.
 */
@Composable
private fun MessageSheet(
    message: NotificationDto,
    onOpenLink: (String) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    val link = message.link
    TxBottomSheet(
        onDismiss = onDismiss,
        title = message.title,
        primaryLabel = link?.let { stringResource(R.string.home_mailbox_open) },
        onPrimary = link?.let { { onOpenLink(it) } },
    ) {
        Text(
            text = stringResource(R.string.home_mailbox_from, senderLabel(message.type)),
            color = TxTheme.colors.textSecondary,
            style = TxType.labelM,
        )
        // Falls back to the raw createdAt string when HomeFormat.parseInstant returns null, so a
        // timestamp that cannot be parsed is still shown.
        Text(
            text = HomeFormat.parseInstant(message.createdAt)
                ?.let { MailboxFormat.full(it, ZoneId.systemDefault()) }
                ?: message.createdAt,
            modifier = Modifier.padding(top = TxSpace.s1),
            color = TxTheme.colors.textTertiary,
            style = TxType.bodyS,
        )
        Text(
            text = message.body,
            modifier = Modifier.padding(top = TxSpace.s4),
            color = TxTheme.colors.textPrimary,
            style = TxType.bodyL,
        )
        // Delete sits in the sheet body rather than as the primary action, which is kept for
        // opening the link.
        TextButton(
            onClick = onDelete,
            modifier = Modifier.padding(top = TxSpace.s3),
        ) {
            Icon(
                imageVector = Icons.Rounded.Delete,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = stringResource(R.string.home_mailbox_delete),
                style = TxType.labelM,
            )
        }
    }
}

/** Sender shown in the mailbox: the brand, plus the department for non-system messages. */
@Composable
private fun senderLabel(type: NotificationType): String {
    // Example: a TRADE message yields home_mailbox_sender formatted with the brand and the trading
    // department string, while SYSTEM returns the brand alone, so its department string is not
    // read here.
    val brand = TxTheme.brandName
    val system = when (type) {
        NotificationType.SYSTEM -> brand
        else -> stringResource(
            R.string.home_mailbox_sender,
            brand,
            stringResource(type.senderRes()),
        )
    }
    return system
}

/**
 * With no else branch this when must cover every NotificationType, so a new type won't compile
 * until it is given a sender string here.
 */
private fun NotificationType.senderRes(): Int = when (this) {
    NotificationType.SYSTEM -> R.string.home_mailbox_sender_system
    NotificationType.TRADE -> R.string.home_mailbox_sender_trading
    NotificationType.PRICE_ALERT -> R.string.home_mailbox_sender_alerts
    NotificationType.FUNDS -> R.string.home_mailbox_sender_payments
    NotificationType.KYC -> R.string.home_mailbox_sender_verification
    NotificationType.SECURITY -> R.string.home_mailbox_sender_security
    NotificationType.SUPPORT -> R.string.home_mailbox_sender_support
    NotificationType.PROMO -> R.string.home_mailbox_sender_offers
    NotificationType.ECONOMIC_EVENT -> R.string.home_mailbox_sender_calendar
}

/**
 * The same exhaustive mapping supplies the row badge glyph; the sheet shows no icon.
 */
private fun icon(type: NotificationType): ImageVector = when (type) {
    NotificationType.SYSTEM -> Icons.Rounded.Info
    NotificationType.TRADE -> Icons.Rounded.CandlestickChart
    NotificationType.PRICE_ALERT -> Icons.Rounded.NotificationsActive
    NotificationType.FUNDS -> Icons.Rounded.AccountBalanceWallet
    NotificationType.KYC -> Icons.Rounded.VerifiedUser
    NotificationType.SECURITY -> Icons.Rounded.Security
    NotificationType.SUPPORT -> Icons.Rounded.SupportAgent
    NotificationType.PROMO -> Icons.Rounded.LocalOffer
    NotificationType.ECONOMIC_EVENT -> Icons.Rounded.Event
}
