/*
 * Renders one support ticket as a chat thread, with a bottom area that switches between a reply
 * composer and a closed-ticket notice. All data comes from TicketThreadViewModel's uiState, and
 * every user action (close, draft edits, attach, remove, send, retry) is forwarded back to the
 * view model, so the screen keeps no ticket state of its own besides the menu flag. Conversation
 * lays out a header plus one MessageBubble per message and scrolls to the newest one. Composer
 * draws the pending attachments, the attach button, the text field and the send button from the
 * same uiState flags.
 */
package com.brinolix.client.feature.profile.support

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDetailDto
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.asString

/** Одна заявка: обсуждение, реплика, закрытие, вложения-фото. Чат-стайл: мои — справа
 * и «primaryContainer», поддержки — слева и «surface2», системные — по центру. */
@Composable
fun TicketThreadScreen(onBack: () -> Unit, onNewTicket: () -> Unit, viewModel: TicketThreadViewModel = hiltViewModel()) {
    // Collected with the lifecycle, so updates are only gathered while the screen is at least
    // started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Held with plain remember, so an open menu is dropped on configuration change.
    var menuOpen by remember { mutableStateOf(false) }
    val ticket = state.ticket

    // The picker hands back a null uri when the user dismisses it without choosing; that null is
    // passed to attach unchanged.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        viewModel.attach(uri)
    }

    // The title falls back to the generic support title until the ticket is loaded. scrollable is
    // false because the content is a LazyColumn, which cannot be measured inside another vertical
    // scroll container.
    ProfileScaffold(
        title = ticket?.let { ticketNumber(it.number) } ?: stringResource(R.string.profile_support_title),
        onBack = onBack,
        scrollable = false,
        topBarActions = {
            if (ticket != null && !state.closed) {
                // The menu is offered only for a loaded, open ticket. The Box anchors the dropdown
                // to the icon button.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { menuOpen = true }) { Icon(Icons.Rounded.MoreVert, contentDescription = null) }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // The flag is cleared before calling close, so the menu is already
                        // dismissed whatever close then does.
                        DropdownMenuItem(text = { Text(stringResource(R.string.profile_ticket_close)) }, onClick = {
                            menuOpen = false
                            viewModel.close()
                        })
                    }
                }
            }
        },
        bottomBar = {
            FormError(state.error?.asString())
            when {
                // Before the ticket arrives, the bottom bar shows only a form error, if there is
                // one.
                ticket == null -> {}
                // A closed ticket swaps the composer for a notice and a button that opens a new
                // ticket instead.
                state.closed -> {
                    InfoCard(stringResource(R.string.profile_ticket_closed), tone = InfoTone.INFO)
                    TxButton(stringResource(R.string.profile_ticket_new), onNewTicket, Modifier.fillMaxWidth())
                }
                else -> Composer(
                    state = state,
                    onDraftChange = viewModel::onDraftChange,
                    onAttach = {
                        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    onRemoveAttachment = viewModel::removeAttachment,
                    onSend = viewModel::send,
                )
            }
        },
    ) {
        // Copied into a local so the null check below smart-casts; the delegated state property
        // cannot be smart-cast.
        val loadError = state.loadError
        // Order matters: a loaded ticket wins even while a reload is running, the spinner shows
        // only before the first ticket, and the error box shows only when there is neither. If
        // none of these hold, the content stays empty.
        when {
            ticket != null -> Conversation(ticket)
            state.loading -> LoadingBox()
            loadError != null -> ErrorBox(loadError.asString(), onRetry = viewModel::load)
        }
    }
}

@Composable
private fun Conversation(ticket: SupportTicketDetailDto) {
    // Kept across recompositions so the scroll position survives message updates.
    val listState = rememberLazyListState()
    // новый последним сообщением — едем вниз ленты
    LaunchedEffect(ticket.messages.size) {
        // The header occupies index 0, so messages sit at 1..size and index size is the last
        // message. For example, with 3 messages the items are header 0 and messages 1–3, so this
        // scrolls to 3. The effect restarts only when the count changes, and an empty thread is
        // left unscrolled.
        if (ticket.messages.isNotEmpty()) listState.animateScrollToItem(ticket.messages.size)
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // A fixed key keeps the header's item identity apart from the message keys.
        item("header") {
            Column {
                Text(ticket.subject, style = TxType.titleM, color = TxTheme.colors.textPrimary)
                Row(
                    modifier = Modifier.padding(top = TxSpace.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chip text and tone both come from the ticket status via SupportLabels.
                    StatusChip(stringResource(SupportLabels.status(ticket.status)), SupportLabels.tone(ticket.status))
                    Text(
                        stringResource(SupportLabels.category(ticket.category)),
                        modifier = Modifier.padding(start = TxSpace.s3),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                    )
                }
            }
        }
        // Keys are message ids, so ids must be unique within a thread; LazyColumn throws on a
        // duplicate key.
        items(ticket.messages.size, key = { ticket.messages[it].id }) { i ->
            MessageBubble(ticket.messages[i])
        }
    }
}

@Composable
internal fun MessageBubble(message: SupportMessageDto) {
    val colors = TxTheme.colors
    // System messages are plain centered text with no bubble, author or timestamp, hence the early
    // return.
    if (message.authorType == ActorType.SYSTEM) {
        Text(
            message.body,
            modifier = Modifier.fillMaxWidth(),
            style = TxType.bodyS,
            color = colors.textTertiary,
            textAlign = TextAlign.Center,
        )
        return
    }
    // Only CLIENT messages count as the user's own; every other non-system author is drawn on the
    // left with its name.
    val mine = message.authorType == ActorType.CLIENT
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
        if (!mine) {
            // The author name is shown only on the other side's messages.
            Text(message.authorName, style = TxType.labelS, color = colors.textTertiary)
        }
        // Width is capped so long text wraps inside the bubble instead of spanning the row.
        Column(
            modifier = Modifier
                .widthIn(max = BUBBLE_MAX_WIDTH)
                .clip(RoundedCornerShape(TxRadius.l))
                .background(if (mine) colors.primaryContainer else colors.surface2)
                .padding(horizontal = TxSpace.s5, vertical = TxSpace.s4),
        ) {
            // A blank body is skipped, so an attachment-only message shows just its file rows.
            if (message.body.isNotBlank()) {
                Text(
                    message.body,
                    style = TxType.bodyM,
                    color = if (mine) colors.onPrimaryContainer else colors.textPrimary,
                )
            }
            // Each attachment is listed by file name only, cut to one line.
            message.attachments.forEach { file ->
                Row(
                    modifier = Modifier.padding(top = TxSpace.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Rounded.AttachFile, null,
                        Modifier.size(16.dp), colors.textSecondary,
                    )
                    Text(
                        file.fileName,
                        modifier = Modifier.padding(start = TxSpace.s2),
                        style = TxType.bodyS,
                        color = colors.textSecondary,
                        maxLines = 1,
                    )
                }
            }
        }
        // The timestamp sits under the bubble, aligned to the same side.
        Text(
            ProfileFormat.dateTime(message.createdAt),
            modifier = Modifier.padding(top = TxSpace.s1),
            style = TxType.bodyS,
            color = colors.textTertiary,
        )
    }
}

/**
 * Draws the pending attachments above a row holding attach, text input and send, all enabled or
 * busy according to the uiState flags.
 */
@Composable
private fun Composer(
    state: TicketThreadUiState,
    onDraftChange: (String) -> Unit,
    onAttach: () -> Unit,
    onRemoveAttachment: (FileDto) -> Unit,
    onSend: () -> Unit,
) {
    // Removing an attachment here goes straight to the view model through onRemove.
    AttachmentList(state.attachments, onRemove = onRemoveAttachment)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A spinner replaces the icon while an upload runs; canAttach decides whether another pick
        // is allowed.
        IconButton(onClick = onAttach, enabled = state.canAttach) {
            if (state.uploading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(
                    Icons.Rounded.AttachFile,
                    stringResource(R.string.profile_ticket_attach_photo),
                    tint = TxTheme.colors.textSecondary,
                )
            }
        }
        // weight(1f) gives the field all the row width left between the two buttons. It grows up
        // to COMPOSER_MAX_LINES lines and then scrolls inside.
        TxTextField(
            value = state.draft,
            onValueChange = onDraftChange,
            label = stringResource(R.string.profile_ticket_reply),
            singleLine = false,
            maxLines = COMPOSER_MAX_LINES,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            modifier = Modifier.weight(1f),
        )
        // A spinner replaces the icon while sending. The icon tint follows canSend, so a disabled
        // button also looks disabled.
        IconButton(onClick = onSend, enabled = state.canSend) {
            if (state.sending) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(
                    Icons.AutoMirrored.Rounded.Send,
                    stringResource(R.string.profile_ticket_send),
                    tint = if (state.canSend) TxTheme.colors.primaryText else TxTheme.colors.textDisabled,
                )
            }
        }
    }
}

/**
 * Maximum bubble width, so a message never fills the whole row.
 */
private val BUBBLE_MAX_WIDTH = 300.dp
/**
 * Number of lines the reply field grows to before it scrolls.
 */
private const val COMPOSER_MAX_LINES = 4
