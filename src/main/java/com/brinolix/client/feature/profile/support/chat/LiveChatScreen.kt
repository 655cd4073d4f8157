/*
 * Renders the live support chat screen from the view model's UI state, which drives both the body
 * and a bottom composer. Messages, the send queue and upload progress are merged by ChatTimeline
 * into one list that is recomputed only when one of those three inputs changes. One composable
 * chooses the body: unavailable notice, loading, load error, intro or the conversation, a lazy
 * list of day headers, bubbles (attachments, delivery marks, retry and discard of failed sends)
 * and system notices with an optional typing row. The other draws the notice, closed notice, topic
 * chips, picked attachments and composer. User actions go to LiveChatViewModel through method
 * references wrapped in remember keyed on the view model. The view model is told whether the
 * screen is visible on every resume and pause. A full-screen image viewer is layered on top
 * whenever an image has been chosen.
 */
package com.brinolix.client.feature.profile.support.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ChatTopic
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.OutgoingAttachment
import com.brinolix.client.feature.profile.data.OutgoingFailure
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.asString
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Passed to OpenDocument as the only accepted MIME type, so the document picker offers only PDF
 * files.
 */
private const val PDF_MIME = "application/pdf"
private const val COMPOSER_MAX_LINES = 4
private const val PERCENT = 100

internal val PREVIEW_SIZE = 72.dp

@Composable
fun LiveChatScreen(
    onBack: () -> Unit,
    onOpenTickets: () -> Unit,
    viewModel: LiveChatViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen stops receiving
    // updates when it is in the background.
    val stateDelegate = viewModel.uiState.collectAsStateWithLifecycle()
    val state by stateDelegate

    // Both pickers pass their result straight to attach, including the null Uri that a cancelled
    // pick returns.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? -> viewModel.attach(uri) }
    val pdfPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? -> viewModel.attach(uri) }

    // Keyed on the view model, so a new instance restarts the effect; dispose also reports
    // invisible, so leaving the screen counts the same as pausing it.
    LifecycleResumeEffect(viewModel) {
        viewModel.onVisible(isVisible = true)
        onPauseOrDispose { viewModel.onVisible(isVisible = false) }
    }

    // The zone is captured once, so a system time-zone change while the screen is shown is not
    // reflected until it is recreated.
    val zone = remember { ZoneId.systemDefault() }
    // Editing the draft or attachments does not rebuild the timeline, since only these three
    // values are keys.
    val items = remember(state.messages, state.queue, state.progress) {
        ChatTimeline.build(state.messages, state.queue, state.progress, zone)
    }
    // Holds the image currently shown full screen; null means no viewer is drawn.
    val viewingDelegate = remember { mutableStateOf<ChatFile?>(null) }
    // Remembering the bound reference gives the list and the viewer the same function instance on
    // every recomposition.
    val images = remember(viewModel) { viewModel::image }

    ProfileScaffold(
        title = stringResource(R.string.profile_chat_title),
        onBack = onBack,
        // The conversation is a lazy list with its own scrolling.
        scrollable = false,
        // The message composer is hidden while chat is unavailable or still loading with nothing to show.
        bottomBar = if (state.unavailable || (state.loading && items.isEmpty())) {
            // Passing null instead of a lambda hides the composer entirely.
            null
        } else {
            { chatComposerBar(viewModel, images, photoPicker, pdfPicker, stateDelegate) }
        },
        content = { chatBodyContent(onOpenTickets, items, viewModel, zone, images, stateDelegate, viewingDelegate) },
    )

    // Emitted after the scaffold so it draws above it, and dismissing it clears the selection.
    viewingDelegate.value?.let { ImageViewer(it, images, onDismiss = { viewingDelegate.value = null }) }
}

// Bottom bar of the live chat screen: error, closed notice, topic chips, picked attachments and composer.
@Composable
private fun ColumnScope.chatComposerBar(
    viewModel: LiveChatViewModel,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    pdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    stateDelegate: State<LiveChatUiState>,
) {
    // When there is no notice, FormError receives null.
    val notice = chatState(stateDelegate).notice
    FormError(notice?.asString())

    // The notice needs both flags, so a closed chat that is not about to start a new one shows no
    // text.
    if (chatState(stateDelegate).closed && chatState(stateDelegate).startsNewChat) Text(
        text = stringResource(R.string.profile_chat_closed),
        color = TxTheme.colors.textSecondary,
        style = TxType.bodyS,
    )

    // Topic can be chosen as long as a fresh conversation is about to be opened.
    if (chatState(stateDelegate).startsNewChat) {
        TopicChips(
            selected = chatState(stateDelegate).topic,
            onSelect = remember(viewModel) { viewModel::onTopic },
        )
    }

    // Removing an attachment goes straight to the view model, which updates picked.
    PickedAttachments(chatState(stateDelegate).picked, images, remember(viewModel) { viewModel::removePicked })

    // The photo picker is limited to images; the PDF picker is given a one-entry MIME array. Both
    // lambdas are keyed on their launcher.
    Composer(
        state = chatState(stateDelegate),
        onDraftChange = remember(viewModel) { viewModel::onDraftChange },
        onPickPhoto = remember(photoPicker) {
            { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
        },
        onPickPdf = remember(pdfPicker) { { pdfPicker.launch(arrayOf(PDF_MIME)) } },
        onSend = remember(viewModel) { viewModel::send },
    )
}

// Body of the live chat screen: unavailable, loading, error, intro or the conversation itself.
@Composable
private fun ColumnScope.chatBodyContent(
    onOpenTickets: () -> Unit,
    items: List<ChatItem>,
    viewModel: LiveChatViewModel,
    zone: ZoneId,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    stateDelegate: State<LiveChatUiState>,
    viewingDelegate: MutableState<ChatFile?>,
) {
    // Copying loadError into a local lets the compiler smart-cast it to non-null in the error
    // branch below.
    val loadError = chatState(stateDelegate).loadError

    // Branch order matters: unavailable wins over everything, even while loading. Loading and load
    // errors only replace the screen when there are no items, so an existing conversation stays
    // visible during a reload or after a failed one.
    when {
        // Live chat is unavailable — point at the tickets instead.
        chatState(stateDelegate).unavailable -> EmptyState(
            icon = Icons.Rounded.Forum,
            title = stringResource(R.string.profile_chat_unavailable_title),
            subtitle = stringResource(R.string.profile_chat_unavailable_body),
            actionLabel = stringResource(R.string.profile_chat_open_tickets),
            onAction = onOpenTickets,
        )

        // For example, loading with three items already present falls through to Conversation.
        chatState(stateDelegate).loading && items.isEmpty() -> LoadingBox()
        loadError != null && items.isEmpty() -> ErrorBox(loadError.asString(), remember(viewModel) { viewModel::load })
        // Not loading, no load error and no items leaves the intro with the support hours.
        items.isEmpty() -> Intro(chatState(stateDelegate).supportHours)
        else -> Conversation(
            items = items,
            typing = chatState(stateDelegate).staffTyping,
            zone = zone,
            images = images,
            onOpenImage = remember { { file: ChatFile -> viewingDelegate.value = file } },
            onRetry = remember(viewModel) { viewModel::retry },
            onDiscard = remember(viewModel) { viewModel::discard },
        )
    }
}

/** The current UI state behind the screen's collected [State]. */
private fun chatState(stateDelegate: State<LiveChatUiState>): LiveChatUiState = stateDelegate.value

@Composable
private fun Intro(supportHours: String?) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s8),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Rounded.Forum, contentDescription = null, tint = TxTheme.colors.primaryText, modifier = Modifier.size(40.dp))
        Text(
            stringResource(R.string.profile_chat_intro), color = TxTheme.colors.textPrimary,
            style = TxType.bodyL, textAlign = TextAlign.Center, modifier = Modifier.padding(top = TxSpace.s4),
        )
        // A null supportHours drops the whole hours line rather than showing it with a blank
        // value.
        if (supportHours != null) {
            Text(
                stringResource(R.string.profile_chat_hours, supportHours), color = TxTheme.colors.textTertiary,
                style = TxType.bodyS, textAlign = TextAlign.Center, modifier = Modifier.padding(top = TxSpace.s3),
            )
        }
    }
}

@Composable
private fun Conversation(
    items: List<ChatItem>,
    typing: String?,
    zone: ZoneId,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onOpenImage: (ChatFile) -> Unit,
    onRetry: (String) -> Unit,
    onDiscard: (String) -> Unit,
) {
    val state = rememberLazyListState()
    // The typing indicator counts as one extra row so the list scrolls to it as well.
    val total = items.size + if (typing != null) 1 else 0
    // The effect restarts only when total changes. For example, 5 items plus a typing name give a
    // total of 6, so it scrolls to index 5, the typing row. Replacing an item without changing the
    // count does not scroll. The guard avoids scrolling to index -1 when the list is empty.
    LaunchedEffect(total) { if (total > 0) state.animateScrollToItem(total - 1) }
    LazyColumn(
        Modifier.fillMaxSize(), state = state,
        contentPadding = PaddingValues(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // Stable keys let rows keep their state when items are inserted. Compose requires keys to
        // be unique within the list, so no item key may equal another item's key or the literal
        // "typing" used below.
        items(items, key = { it.key }) { item ->
            ChatItemRow(item, zone, images, onOpenImage, onRetry, onDiscard)
        }
        if (typing != null) {
            item(key = "typing") {
                Text(stringResource(R.string.profile_chat_typing, typing), color = TxTheme.colors.textTertiary, style = TxType.bodyS)
            }
        }
    }
}

/** One timeline entry: a day header, a message bubble or a centred system notice. */
@Composable
private fun ChatItemRow(
    item: ChatItem,
    zone: ZoneId,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onOpenImage: (ChatFile) -> Unit,
    onRetry: (String) -> Unit,
    onDiscard: (String) -> Unit,
) {
    when (item) {
        is ChatItem.Day -> DayHeader(item.date, zone)
        is ChatItem.Bubble -> Bubble(item, zone, images, onOpenImage, onRetry, onDiscard)
        is ChatItem.System -> Text(
            item.text,
            color = TxTheme.colors.textTertiary,
            style = TxType.bodyS,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// Centered pill label naming the day: "today", "yesterday", or the localized date.
@Composable
private fun DayHeader(date: LocalDate, zone: ZoneId) {
    // Today is taken in the supplied zone rather than the device default, and it is read again
    // only when this composable recomposes.
    val today = LocalDate.now(zone)
    // LocalDate equality decides the branch: the day before today reads as yesterday, and any
    // older or future date falls through to the current locale's medium date format.
    val label = when (date) {
        today -> stringResource(R.string.profile_chat_today)
        today.minusDays(1) -> stringResource(R.string.profile_chat_yesterday)
        else -> date.format(
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .withLocale(Locale.getDefault()),
        )
    }
    // The full-width box centres the pill, whatever the label's length.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Clip comes before background so the fill is rounded, and padding comes after so the
        // inset stays inside the coloured pill.
        Text(
            text = label,
            style = TxType.labelS,
            color = TxTheme.colors.textTertiary,
            modifier = Modifier
                .clip(RoundedCornerShape(TxRadius.pill))
                .background(TxTheme.colors.surface2)
                .padding(horizontal = TxSpace.s4, vertical = TxSpace.s1),
        )
    }
}

// Delivery status mark of a chat message: an icon per state, or the upload
// percentage / a spinner while sending.

@Composable
private fun DeliveryMark(delivery: Delivery, progress: Float?) {
    val c = TxTheme.colors
    // Icons and the spinner share this fixed 14dp box with a start gap, while the percentage text
    // only takes the gap so its digits are not squeezed into 14dp.
    val mod = Modifier.padding(start = TxSpace.s2).size(14.dp)
    when (delivery) {
        // Progress is read only while SENDING; a null value means the upload fraction is unknown,
        // so an indeterminate spinner is drawn instead.
        Delivery.SENDING -> if (progress != null)
            // Progress is treated as a fraction: 0.374 becomes 37.4, truncated by toInt to 37,
            // then formatted into the string; values outside 0..1 are not clamped.
            Text(
                stringResource(R.string.profile_chat_uploading, (progress * PERCENT).toInt()),
                color = c.textTertiary,
                style = TxType.bodyS,
                modifier = Modifier.padding(start = TxSpace.s2),
            )
        else CircularProgressIndicator(modifier = mod, strokeWidth = 1.5.dp)
        // Each icon carries a string-resource content description for screen readers, which the
        // spinner lacks.
        Delivery.QUEUED -> Icon(
            Icons.Rounded.Schedule,
            contentDescription = stringResource(R.string.profile_chat_queued),
            tint = c.textTertiary,
            modifier = mod,
        )
        Delivery.SENT -> Icon(
            Icons.Rounded.Done,
            contentDescription = stringResource(R.string.profile_chat_sent),
            tint = c.textTertiary,
            modifier = mod,
        )
        // Only READ uses the primary text tint, so it stands apart from SENT's tertiary tint.
        Delivery.READ -> Icon(
            Icons.Rounded.DoneAll,
            contentDescription = stringResource(R.string.profile_chat_read),
            tint = c.primaryText,
            modifier = mod,
        )
        Delivery.FAILED -> Icon(
            Icons.Rounded.ErrorOutline,
            contentDescription = stringResource(R.string.profile_chat_failed),
            tint = c.danger,
            modifier = mod,
        )
    }
}

// Draws one chat file attachment: an image preview when it is an image,
// otherwise a document row with its name and size.

private const val BUBBLE_IMAGE_PX = 480
private val IMAGE_WIDTH = 240.dp
private val IMAGE_HEIGHT = 180.dp

@Composable
private fun FileView(
    file: ChatFile,
    mine: Boolean,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onOpenImage: (ChatFile) -> Unit,
) {
    val colors = TxTheme.colors
    if (file.isImage) {
        // Keying on fileId and localUri restarts the load when either changes, so a reused slot
        // fetches the new file instead of keeping the old request.
        val bitmap by
            produceState<ImageBitmap?>(
                initialValue = null,
                file.fileId,
                file.localUri,
            ) {
                // The loader is asked for the fixed BUBBLE_IMAGE_PX size rather than a size
                // measured from the 240 by 180 dp box.
                value = images(file, BUBBLE_IMAGE_PX)
            }
        // The whole box is tappable, so onOpenImage fires even while only the placeholder is
        // showing.
        Box(
            modifier =
                Modifier.size(IMAGE_WIDTH, IMAGE_HEIGHT)
                    .clip(RoundedCornerShape(TxRadius.m))
                    .background(colors.surface3)
                    .clickable { onOpenImage(file) },
            contentAlignment = Alignment.Center,
        ) {
            // Copying the delegated state into a local val lets the null check smart-cast it,
            // which a by-delegated property does not allow.
            val img = bitmap
            if (img != null) {
                // Crop fills the box and trims the overflowing dimension; a square bitmap, for
                // example, loses some of its top and bottom.
                Image(
                    bitmap = img,
                    contentDescription = stringResource(R.string.profile_chat_image, file.name),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // This stays visible until the loader returns, and for good if it never does.
                Icon(
                    imageVector = Icons.Rounded.Image,
                    contentDescription = file.name,
                    tint = colors.textTertiary,
                )
            }
        }
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Every non-image file gets the PDF icon, whatever its actual type.
            Icon(
                imageVector = Icons.Rounded.PictureAsPdf,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (mine) colors.onPrimaryContainer else colors.textSecondary,
            )
            Column(modifier = Modifier.padding(start = TxSpace.s2)) {
                // The name is limited to one line and ends in an ellipsis when it is too long.
                Text(
                    text = file.name,
                    style = TxType.bodyS,
                    color = if (mine) colors.onPrimaryContainer else colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When sizeBytes is null the size line is left out entirely.
                file.sizeBytes?.let {
                    Text(
                        ProfileFormat.fileSize(it),
                        style = TxType.bodyS,
                        color = colors.textTertiary,
                    )
                }
            }
        }
    }
}

/** Topic label followed by a horizontally scrolling row of topic chips. */
@Composable
private fun TopicChips(selected: ChatTopic?, onSelect: (ChatTopic) -> Unit) {
    Text(
        stringResource(R.string.profile_chat_topic_label),
        color = TxTheme.colors.textTertiary,
        style = TxType.labelS,
    )
    // Text and LazyRow are both emitted into the caller's layout, so the caller's container
    // decides how the label and the row sit relative to each other.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
        // Chips follow ChatTopic declaration order, keyed by name so item identity survives
        // recomposition; when selected is null, no chip is marked.
        items(ChatTopic.entries, key = { it.name }) { topic ->
            TxFilterChip(
                label = stringResource(topicLabel(topic)),
                selected = topic == selected,
                onClick = { onSelect(topic) },
            )
        }
    }
}

// --- Attachments ------------------------------------------------------------

/** Pending picks as removable chips; nothing is shown when there are none. */
@Composable
private fun PickedAttachments(
    picked: List<OutgoingAttachment>,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onRemove: (OutgoingAttachment) -> Unit,
) {
    if (picked.isEmpty()) return
    LazyRow(horizontalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
        // Each pick needs a distinct localUri, because Compose lazy lists reject duplicate keys;
        // tapping anywhere on a chip removes that pick.
        items(picked, key = { it.localUri }) { file ->
            InputChip(
                selected = false,
                onClick = { onRemove(file) },
                label = { Text(file.fileName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                trailingIcon = {
                    Icon(
                        Icons.Rounded.Close,
                        contentDescription = stringResource(R.string.profile_ticket_remove_attachment),
                        modifier = Modifier.size(18.dp),
                    )
                },
            )
        }
    }
}

// --- Image viewer -----------------------------------------------------------

/** Full-screen image view; tapping the background dismisses it. */
@Composable
private fun ImageViewer(
    file: ChatFile,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onDismiss: () -> Unit,
) {
    // Turning off the platform default width lets the dialog content fill the whole screen; back
    // presses also reach onDismiss through onDismissRequest.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The state starts as null and is keyed on file, so showing another file restarts the
        // load; the loader is called with 0 as its second argument.
        val image = produceState<ImageBitmap?>(null, file) { value = images(file, 0) }
        Box(
            modifier = Modifier.fillMaxSize().background(TxTheme.colors.bg).clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            // ContentScale.Fit keeps the image's aspect ratio within the screen.
            image.value?.let {
                Image(
                    it,
                    contentDescription = stringResource(R.string.profile_chat_image, file.name),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize(),
                )
            } ?: CircularProgressIndicator()
            // Declared after the image, so Box draws this button above it in the top-end corner.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopEnd).padding(TxSpace.s3),
                content = {
                    Icon(
                        Icons.Rounded.Close,
                        contentDescription = stringResource(R.string.profile_chat_close_viewer),
                        tint = TxTheme.colors.textPrimary,
                    )
                },
            )
        }
    }
}

@Composable
private fun Composer(
    state: LiveChatUiState,
    onDraftChange: (String) -> Unit,
    onPickPhoto: () -> Unit,
    onPickPdf: () -> Unit,
    onSend: () -> Unit,
) {
    // Held in remember so the open menu survives recomposition; it is reset to false on dismiss or
    // when either item is chosen.
    val menuOpen = remember { mutableStateOf(false) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // The Box anchors the DropdownMenu to the attach button, so the menu opens from it.
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(
                onClick = { menuOpen.value = true },
                enabled = state.canAttach,
            ) {
                Icon(
                    imageVector = Icons.Rounded.AttachFile,
                    contentDescription = stringResource(R.string.profile_chat_attach),
                )
            }
            DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                DropdownMenuItem(
                    leadingIcon = { Icon(Icons.Rounded.PhotoLibrary, null) },
                    text = { Text(stringResource(R.string.profile_chat_attach_photo)) },
                    onClick = { menuOpen.value = false; onPickPhoto() },
                )
                DropdownMenuItem(
                    leadingIcon = { Icon(Icons.Rounded.PictureAsPdf, null) },
                    text = { Text(stringResource(R.string.profile_chat_attach_pdf)) },
                    onClick = { menuOpen.value = false; onPickPdf() },
                )
            }
        }
        // weight(1f) gives the field all the width left after the two icon buttons; it starts at a
        // 48dp minimum height and grows to at most four lines.
        TxTextField(
            value = state.draft,
            onValueChange = onDraftChange,
            placeholder = stringResource(R.string.profile_chat_input),
            singleLine = false,
            maxLines = COMPOSER_MAX_LINES,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp),
        )
        // Enabled when the draft has non-whitespace text or at least one attachment is picked; for
        // example, a draft of only spaces plus one picked PDF still enables it.
        IconButton(onClick = onSend, enabled = state.draft.isNotBlank() || state.picked.isNotEmpty()) {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Send,
                contentDescription = stringResource(R.string.profile_chat_send),
                tint = if (state.canSend) TxTheme.colors.primaryText else TxTheme.colors.textDisabled,
            )
        }
    }

    // Only NETWORK failures count, so other failure kinds in the queue never show the card. The
    // card is emitted after the Row, into whatever layout the caller places Composer in.
    val networkOffline = state.queue.any { it.failure == OutgoingFailure.NETWORK }
    if (networkOffline) {
        InfoCard(text = stringResource(R.string.profile_chat_offline), tone = InfoTone.WARNING)
    }
}

/** Maps an outgoing failure to the message shown for it. */
@Composable
private fun failureText(failure: OutgoingFailure?, serverText: String?): String = when (failure) {
    OutgoingFailure.TOO_LARGE -> stringResource(R.string.profile_upload_too_large)
    OutgoingFailure.UNSUPPORTED_TYPE -> stringResource(R.string.profile_upload_unsupported)
    OutgoingFailure.UNREADABLE -> stringResource(R.string.profile_upload_unreadable)
    // A rejection shows the server's own wording when it sent any. Otherwise it falls back to the
    // same generic text used for network errors.
    OutgoingFailure.REJECTED -> serverText ?: stringResource(R.string.profile_chat_failed)
    OutgoingFailure.CHAT_CLOSED -> stringResource(R.string.profile_chat_failed_closed)
    OutgoingFailure.UNAVAILABLE -> stringResource(R.string.profile_chat_unavailable_title)
    // A null failure shares the generic text, so callers may pass null when the cause is unknown.
    // Because every branch is listed without an else, a new `OutgoingFailure` constant will not
    // compile until it is mapped here.
    OutgoingFailure.NETWORK, null -> stringResource(R.string.profile_chat_failed)
}

/** String resource for the label of a [ChatTopic] chip. */
fun topicLabel(topic: ChatTopic): Int = when (topic) {
    // The exhaustive `when` forces a label for any new `ChatTopic`. The returned Int is meant for
    // `stringResource` or `getString`.
    ChatTopic.ACCOUNT -> R.string.profile_chat_topic_account
    ChatTopic.DEPOSIT -> R.string.profile_chat_topic_deposit
    ChatTopic.WITHDRAWAL -> R.string.profile_chat_topic_withdrawal
    ChatTopic.TRADING -> R.string.profile_chat_topic_trading
    ChatTopic.OTHER -> R.string.profile_chat_topic_other
}

private fun timeOf(at: java.time.Instant, zone: ZoneId): String {
    val z = at.atZone(zone)
    // The SHORT style follows the device locale, read on every call: the same instant gives
    // "14:05" under en-GB but "2:05 PM" under en-US.
    return z.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault()))
}

/**
 * Caps the bubble so long text wraps, while the outer column still spans the row.
 */
private val BUBBLE_MAX_WIDTH = 280.dp

// Chat bubble: author, attachments, body, upload progress, time, delivery mark
// and the retry/discard actions for messages that failed or wait in the queue.
@Composable
private fun Bubble(
    item: ChatItem.Bubble,
    zone: ZoneId,
    images: suspend (ChatFile, Int) -> ImageBitmap?,
    onOpenImage: (ChatFile) -> Unit,
    onRetry: (clientMessageId: String) -> Unit,
    onDiscard: (clientMessageId: String) -> Unit,
) {
    // Filling the width is what lets horizontalAlignment push the bubble to either edge.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (item.mine) Alignment.End else Alignment.Start,
    ) {
        // Only other people's messages carry an author label.
        if (!item.mine) {
            Text(item.authorName, color = TxTheme.colors.textTertiary, style = TxType.labelS)
        }
        Column(
            modifier = Modifier
                .widthIn(max = BUBBLE_MAX_WIDTH)
                .clip(RoundedCornerShape(TxRadius.l))
                .background(if (item.mine) TxTheme.colors.primaryContainer else TxTheme.colors.surface2)
                .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        ) {
            for (file in item.files) {
                FileView(file, item.mine, images, onOpenImage)
            }
            if (item.body.isNotBlank()) {
                Text(
                    item.body,
                    color = if (item.mine) TxTheme.colors.onPrimaryContainer else TxTheme.colors.textPrimary,
                    style = TxType.bodyM,
                )
            }
            // A null progress hides the bar. The share is read through a lambda, as Material3
            // expects, and is a fraction from 0 to 1.
            item.progress?.let { share -> LinearProgressIndicator({ share }, Modifier.fillMaxWidth()) }
        }
        Row(Modifier.padding(top = TxSpace.s1), verticalAlignment = Alignment.CenterVertically) {
            Text(timeOf(item.time, zone), color = TxTheme.colors.textTertiary, style = TxType.bodyS)
            // DeliveryMark also gets the progress, and nothing is drawn when delivery is null.
            item.delivery?.let { DeliveryMark(it, item.progress) }
        }
        // Copied into a local so the null check below smart-casts it for the click lambdas.
        val id = item.clientMessageId
        // A failed message shows its reason with retry and discard. A queued message that already
        // has a failure offers only a manual send.
        if (item.delivery == Delivery.FAILED && id != null) {
            Text(
                failureText(item.failure, item.failureMessage),
                color = TxTheme.colors.danger,
                style = TxType.bodyS,
                textAlign = TextAlign.End,
            )
            Row(verticalAlignment = Alignment.Top) {
                TextButton({ onRetry(id) }) { Text(stringResource(R.string.profile_chat_retry)) }
                TextButton({ onDiscard(id) }) { Text(stringResource(R.string.profile_chat_delete)) }
            }
        } else if (item.delivery == Delivery.QUEUED && item.failure != null && id != null) {
            TextButton({ onRetry(id) }) { Text(stringResource(R.string.profile_chat_retry_now)) }
        }
    }
}
