/*
 * Support-chat UI helpers: attachment picker menu entries, failure-to-message mapping, topic chip
 * labels and message timestamps. The menu entries share the caller's `menuOpen` state and write
 * false into it, so the caller's dropdown reads that state to hide. `failureText` and `timeOf`
 * return display strings. `topicLabel` returns a resource id that the caller resolves.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.model.ChatTopic
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.OutgoingFailure
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

// Attachment menu entries; each closes the menu before starting its picker.
@Composable
private fun ColumnScope.PickMenuItems(
    onPickPhoto: () -> Unit,
    onPickPdf: () -> Unit,
    menuOpen: androidx.compose.runtime.MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text(stringResource(R.string.profile_chat_pick_photo)) },
        leadingIcon = { Icon(Icons.Filled.Image, null, Modifier.size(20.dp)) },
        onClick = { menuOpen.value = false; onPickPhoto() },
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.profile_chat_pick_pdf)) },
        leadingIcon = { Icon(Icons.Filled.Folder, null, Modifier.size(20.dp)) },
        onClick = { menuOpen.value = false; onPickPdf() },
    )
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
