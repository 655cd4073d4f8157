/*
 * Builds the support-ticket form in Compose: every shown value comes from the view model's
 * uiState, and every edit, file pick and tap goes back to it as a call. Photo and PDF picker
 * results go straight to attach, the send button calls submit, and each value the created flow
 * emits is passed on to onCreated. The back arrow and system back share one handler, and system
 * back is intercepted only while the form holds unsent input. AttachmentList draws the state's
 * attachment list and reports the one the user removes through a callback.
 */
package com.brinolix.client.feature.profile.support

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.component.rememberDiscardChangesBack
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.TicketCategory
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.asString

/**
 * Passed as minLines, so the multi-line message field starts this many lines tall even when empty.
 */
private const val MESSAGE_LINES = 5

/** MIME type the document picker uses for PDF files. */
const val PDF_MIME = "application/pdf"

/** The new-ticket form: subject, category, message, and any attachments. */
@Composable
fun NewTicketScreen(
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
    viewModel: NewTicketViewModel = hiltViewModel()
) {
    // The screen recomposes on each new state, and collection pauses while the lifecycle is below
    // STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The collector below lives as long as the effect, so it reads onCreated through this holder
    // and always calls the latest lambda without restarting collection.
    val currentOnCreated by rememberUpdatedState(onCreated)
    // Keyed on viewModel, so collection starts once and restarts only if a different view model
    // instance is supplied.
    LaunchedEffect(viewModel) { viewModel.created.collect { currentOnCreated(it) } }
    // PickVisualMedia yields a nullable Uri, which is null when the user cancels, and that result
    // is handed to attach as it is.
    val photoPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { viewModel.attach(it) }
    // OpenDocument also yields null on cancel, and the same attach entry point takes both kinds of
    // file.
    val pdfPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { viewModel.attach(it) }
    // While submitting this is false, so back is not intercepted mid-send; a subject of only
    // spaces with an empty message and no files also counts as clean.
    val dirty = !state.submitting &&
        (state.subject.isNotBlank() || state.message.isNotBlank() || state.attachments.isNotEmpty())
    // The same handler serves the toolbar arrow below, so both back paths go through the discard
    // check.
    val back = rememberDiscardChangesBack(dirty, onBack)
    // When not dirty the handler is disabled and system back falls through to default handling.
    BackHandler(dirty, onBack = back)

    ProfileScaffold(
        title = stringResource(R.string.profile_ticket_new),
        onBack = back,
        bottomBar = {
            FormError(state.error?.asString())
            TxButton(
                text = stringResource(R.string.profile_ticket_send),
                onClick = viewModel::submit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.uploading,
                loading = state.submitting
            )
        },
        content = {
            Column(Modifier.padding(horizontal = TxSpace.gutter)) {
                TxTextField(
                    value = state.subject,
                    onValueChange = viewModel::onSubjectChange,
                    label = stringResource(R.string.profile_ticket_subject),
                    error = state.subjectError?.asString(),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        imeAction = ImeAction.Next
                    )
                )
                Text(
                    text = stringResource(R.string.profile_ticket_category),
                    style = TxType.titleS,
                    color = if (state.categoryError != null) {
                        TxTheme.colors.danger
                    } else {
                        TxTheme.colors.textPrimary
                    },
                    modifier = Modifier.padding(top = TxSpace.s5, bottom = TxSpace.s3)
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s3)
                ) {
                    // Draws one chip per enum entry in declaration order, and only the entry equal
                    // to state.category shows as selected.
                    TicketCategory.entries.forEach { category ->
                        TxFilterChip(
                            label = stringResource(SupportLabels.category(category)),
                            selected = state.category == category,
                            onClick = { viewModel.onCategoryChange(category) }
                        )
                    }
                }
                Spacer(Modifier.height(TxSpace.s5))
                // Unlike the subject field, this sets no ImeAction, so it keeps the keyboard's
                // default action.
                TxTextField(
                    value = state.message,
                    onValueChange = viewModel::onMessageChange,
                    label = stringResource(R.string.profile_ticket_message),
                    error = state.messageError?.asString(),
                    singleLine = false,
                    minLines = MESSAGE_LINES,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)
                )

                // Attached files are listed above the attach buttons and can be removed one at a
                // time.
                AttachmentList(state.attachments, viewModel::removeAttachment)
                Row(
                    modifier = Modifier.padding(top = TxSpace.s3),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // ImageOnly limits the system picker to images.
                    TxButton(
                        text = stringResource(R.string.profile_ticket_attach_photo),
                        onClick = {
                            photoPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                        variant = TxButtonVariant.TEXT,
                        enabled = state.canAttach
                    )
                    TxButton(
                        text = stringResource(R.string.profile_ticket_attach_pdf),
                        onClick = { pdfPicker.launch(arrayOf(PDF_MIME)) },
                        variant = TxButtonVariant.TEXT,
                        enabled = state.canAttach
                    )
                    // Shown only while an attachment upload is in flight, next to the buttons it
                    // concerns.
                    if (state.uploading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp
                        )
                    }
                }
                // Static rules text drawn under the attach buttons.
                Text(
                    text = stringResource(R.string.profile_ticket_attach_rules),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary
                )
                Spacer(Modifier.height(TxSpace.s7))
            }
        }
    )
}

/** The picked attachments, each removable before submit. */
@Composable
fun AttachmentList(attachments: List<FileDto>, onRemove: (FileDto) -> Unit) {
    // An empty list draws nothing, so no placeholder appears before the first pick.
    attachments.forEach { file ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Rounded.AttachFile,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = TxTheme.colors.textSecondary
            )
            // For example, "report.pdf · " followed by the size as formatted by ProfileFormat; one
            // line, and weight(1f) gives it the width that is left so the close button stays in
            // view.
            Text(
                text = "${file.fileName} · ${ProfileFormat.fileSize(file.sizeBytes)}",
                style = TxType.bodyS,
                color = TxTheme.colors.textSecondary,
                maxLines = 1,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = TxSpace.s3)
            )
            // Passes the FileDto itself back, so the caller decides which entry to drop.
            IconButton(onClick = { onRemove(file) }) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = TxTheme.colors.textSecondary
                )
            }
        }
    }
}
