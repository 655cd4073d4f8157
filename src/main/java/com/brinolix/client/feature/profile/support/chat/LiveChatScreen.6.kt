/*
 * Builds the pieces of a support chat screen: a topic picker, a row of pending attachment chips
 * and a full-screen image viewer. None of them keeps its own selection or list state; the caller
 * passes the current topic and attachments in and receives taps through callbacks. The viewer
 * loads its bitmap through a suspend loader supplied by the caller and shows a spinner until the
 * bitmap arrives.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ChatTopic
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.OutgoingAttachment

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
        // recomposition; when selected is null, every chip uses the Neutral tone.
        items(ChatTopic.entries, key = { it.name }) { topic ->
            TxChip(
                text = stringResource(topic.labelRes()),
                tone = if (topic == selected) TxTone.Accent else TxTone.Neutral,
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
    images: suspend (ChatFile, Int) -> ImageBitmap,
    onRemove: (OutgoingAttachment) -> Unit,
) {
    if (picked.isEmpty()) return
    LazyRow(horizontalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
        // Each pick needs a distinct localUri, because Compose lazy lists reject duplicate keys;
        // tapping anywhere on a chip removes that pick.
        items(picked, key = { it.localUri }) { file ->
            TxChip(
                label = file.name,
                onClick = { onRemove(file) },
                leadingContent = if (file.linkBroken) {
                    {
                        // The warning icon appears only for picks flagged linkBroken, and its
                        // content description makes the state readable by screen readers.
                        TxIcon(
                            Symbols.LinkOff,
                            contentDescription = stringResource(R.string.profile_chat_link_broken),
                            tint = TxTheme.colors.warn,
                        )
                    }
                } else {
                    // Passing null leaves the chip without a leading slot.
                    null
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
    images: suspend (ChatFile, Int) -> ImageBitmap,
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
                content = { TxIcon(symbol = Symbols.Close, contentDescription = null) },
            )
        }
    }
}
