/*
 * Renders the live chat screen from a LiveChatUiState held in a State, read through chatState on
 * every use. One composable chooses the body: unavailable notice, loading, load error, intro or
 * the conversation. The other draws the form error, closed notice, topic chips, picked attachments
 * and composer. User actions go to LiveChatViewModel through method references wrapped in remember
 * keyed on the view model, so the same lambdas survive recomposition until the view model changes.
 * Choosing a file in the conversation writes it into the caller's viewingDelegate.
 */
package com.brinolix.client.feature.profile.support.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.asString
import java.time.ZoneId

// Main column of the live chat screen: error, closed notice, topic chips, picked attachments and composer.
@Composable
private fun ColumnScope.chatMainContent(
    viewModel: LiveChatViewModel,
    images: ImageLoader,
    photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    pdfPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    stateDelegate: State<LiveChatUiState>,
) {
    // When there is no error, FormError receives null.
    val error = chatState(stateDelegate).error
    FormError(error?.asString())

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
            onSelect = remember(viewModel) { viewModel::selectTopic },
        )
    }

    // Removing an attachment goes straight to the view model, which updates picked.
    PickedAttachments(chatState(stateDelegate).picked, images, remember(viewModel) { viewModel::removeAttachment })

    // The photo picker is limited to images; the PDF picker is given a one-entry MIME array. Both
    // lambdas are keyed on their launcher.
    Composer(
        state = chatState(stateDelegate),
        onDraftChange = remember(viewModel) { viewModel::onDraftChange },
        onPickPhoto = remember(photoPicker) {
            { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
        },
        onPickPdf = remember(pdfPicker) { { pdfPicker.launch(arrayOf("application/pdf")) } },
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
    images: ImageLoader,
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
            body = stringResource(R.string.profile_chat_unavailable_body),
            actionLabel = stringResource(R.string.profile_chat_open_tickets),
            onAction = onOpenTickets,
        )

        // For example, loading with three items already present falls through to Conversation.
        chatState(stateDelegate).loading && items.isEmpty() -> LoadingBox()
        loadError != null && items.isEmpty() -> ErrorBox(loadError.asString(), remember(viewModel) { viewModel::retry })
        // Not loading, no load error and no items leaves the intro with the support hours.
        items.isEmpty() -> Intro(chatState(stateDelegate).supportHours)
        else -> Conversation(
            items = items,
            staffTyping = chatState(stateDelegate).staffTyping,
            zone = zone,
            images = images,
            onFileSelect = remember { { file: ChatFile -> viewingDelegate.value = file } },
            onDownload = remember(viewModel) { viewModel::download },
            onSendText = remember(viewModel) { viewModel::sendText },
        )
    }
}
