/*
 * Renders the live-chat composer: an attach button that opens a photo or PDF menu, a multi-line
 * draft field and a send button. The draft, picked attachments and outgoing queue all come from a
 * LiveChatUiState snapshot, and every user action goes back out through callbacks. The only local
 * state is whether the attach menu is open. Below the row, a warning card appears when any queued
 * outgoing message failed with a network error.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.OutgoingFailure
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone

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
            maxLines = 4,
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
