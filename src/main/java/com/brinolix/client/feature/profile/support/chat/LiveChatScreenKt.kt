/*
 * Renders the live support chat screen from the view model's UI state, which drives both the body
 * and a bottom composer. Messages, the send queue and upload progress are merged by ChatTimeline
 * into one list that is recomputed only when one of those three inputs changes. Photo and PDF
 * pickers, the composer and the message list all forward user actions to the view model. The view
 * model is told whether the screen is visible on every resume and pause. A full-screen image
 * viewer is layered on top whenever an image has been chosen.
 */
@file:JvmName("LiveChatScreenKt")

package com.brinolix.client.feature.profile.support.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import java.time.ZoneId

/**
 * Passed to OpenDocument as the only accepted MIME type, so the document picker offers only PDF
 * files.
 */
private const val PDF_MIME = "application/pdf"
private const val COMPOSER_MAX_LINES = 4
private const val PERCENT = 100

private val BUBBLE_MAX_WIDTH = 300.dp

private val IMAGE_WIDTH = 220.dp

private val IMAGE_HEIGHT = 160.dp

internal val PREVIEW_SIZE = 72.dp

@Composable
fun LiveChatScreen(
    onBack: () -> Unit,
    onOpenTickets: () -> Unit,
    viewModel: LiveChatViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen stops receiving
    // updates when it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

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
        viewModel.onVisible(visible = true)
        onPauseOrDispose { viewModel.onVisible(visible = false) }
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
    var viewing by remember { mutableStateOf<ChatFile?>(null) }
    // Remembering the bound reference gives the list and the viewer the same function instance on
    // every recomposition.
    val images = remember(viewModel) { viewModel::image }

    ProfileScaffold(
        title = stringResource(R.string.profile_chat_title),
        onBack = onBack,
        centerContent = false,
        content = {
            when {
                // Unavailability is checked first, so it wins even when there are messages to
                // show.
                state.unavailable -> SupportUnavailable(onOpenTickets)
                items.isEmpty() -> Text(
                    text = stringResource(R.string.profile_support_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(32.dp),
                    textAlign = TextAlign.Center,
                )
                else -> MessageList(
                    items = items,
                    linkColor = MaterialTheme.colorScheme.primary,
                    zone = zone,
                    images = images,
                    onViewImage = { viewing = it },
                    onDownloadFile = viewModel::download,
                    onRetry = viewModel::retry,
                    onDismissFailed = viewModel::dismissFailed,
                    padding = PaddingValues(horizontal = AppSpacing.md, vertical = AppSpacing.sm),
                    modifier = Modifier.fillMaxSize(),
                )
            }
        },
        // The message composer is hidden while chat is unavailable or still loading with nothing to show.
        bottomContent = if (state.unavailable || (state.loading && items.isEmpty())) {
            // Passing null instead of a lambda hides the composer entirely.
            null
        } else {
            {
                if (!state.unavailable) {
                    // Attaching stays allowed while the count is below the limit; for example,
                    // with a limit of 3, two attachments allow more and three do not.
                    Composer(
                        value = state.draft,
                        onValueChange = viewModel::setDraft,
                        pending = state.pending,
                        canAttachMore = state.attachments.size < state.maxAttachments,
                        sending = state.sending,
                        onRemoveAttachment = viewModel::removeAttachment,
                        onPickPhoto = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                        onPickPdf = { pdfPicker.launch(arrayOf(PDF_MIME)) },
                        onSend = viewModel::send,
                    )
                }
            }
        },
    )

    // Emitted after the scaffold so it draws above it, and dismissing it clears the selection.
    viewing?.let { ImageViewer(it, images, onDismiss = { viewing = null }) }
}
