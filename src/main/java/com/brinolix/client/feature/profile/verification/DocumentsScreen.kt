/*
 * Shows every verification document the user has, grouped by step with a status for each, and runs
 * uploads through a bottom sheet and the system pickers. DocumentsScreen draws one state collected
 * from DocumentsViewModel: a loaded profile shows the groups, otherwise an error box with retry or
 * a loading box. Tapping a group's upload button stores that group in `choosing`, which opens
 * UploadSheet. The sheet reports a type and side, which the screen hands to prepareUpload before
 * launching the photo or PDF picker. The picker's result then reaches onFilePicked, so
 * prepareUpload must always come before the launch.
 */
package com.brinolix.client.feature.profile.verification

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.DocumentSide
import com.brinolix.client.core.model.KycDocumentDto
import com.brinolix.client.core.model.KycDocumentType
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ChoiceRow
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.asString

/**
 * MIME filter passed to the OpenDocument picker, so only PDF files can be chosen there.
 */
private const val PDF_MIME = "application/pdf"

/**
 * Every document the verification process needs, grouped by step, with the status of each and
 * an upload action per group.
 */
@Composable
fun DocumentsScreen(onBack: () -> Unit, viewModel: DocumentsViewModel = hiltViewModel()) {
    SecureScreen()
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    // Group whose upload sheet is open, or null while no sheet is shown; rememberSaveable keeps it
    // across configuration changes such as rotation.
    var choosing by rememberSaveable { mutableStateOf<DocumentGroup?>(null) }

    // Both launchers feed the same onFilePicked, which gets a null URI when the user leaves a
    // picker without choosing a file.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        viewModel.onFilePicked(uri)
    }
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        viewModel.onFilePicked(uri)
    }

    ProfileScaffold(title = stringResource(R.string.profile_documents_title), onBack = onBack) {
        val loaded = ui.profile
        // A loaded profile wins over an error, so the full-screen error and retry appear only
        // while no profile is present at all.
        when {
            loaded != null -> {
                Text(
                    text = stringResource(R.string.profile_documents_intro),
                    style = TxType.bodyM,
                    color = TxTheme.colors.textSecondary,
                    modifier = Modifier.padding(horizontal = TxSpace.gutter),
                )

                // One banner serves both outcomes, and messageIsError picks the danger or success
                // tone.
                ui.message?.let { msg ->
                    InfoCard(
                        text = msg.asString(),
                        modifier = Modifier.padding(
                            start = TxSpace.gutter,
                            end = TxSpace.gutter,
                            top = TxSpace.s5,
                        ),
                        tone = if (ui.messageIsError) InfoTone.DANGER else InfoTone.SUCCESS,
                    )
                }

                // While an upload runs this progress row is shown, and the same flag disables
                // every group's upload button further down.
                if (ui.uploading) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s5),
                    ) {
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(20.dp),
                        )
                        Text(
                            text = stringResource(R.string.profile_doc_uploading),
                            style = TxType.bodyM,
                            color = TxTheme.colors.textSecondary,
                            modifier = Modifier.padding(start = TxSpace.s4),
                        )
                    }
                }

                ui.groups.forEach { group ->
                    SectionHeader(text = stringResource(KycLabels.step(group.step)))
                    // A group with no documents shows placeholder text but still gets its upload
                    // button.
                    val docs = ui.documentsOf(group)
                    if (docs.isEmpty()) {
                        Text(
                            text = stringResource(R.string.profile_doc_none),
                            style = TxType.bodyM,
                            color = TxTheme.colors.textTertiary,
                            modifier = Modifier.padding(horizontal = TxSpace.gutter),
                        )
                    }
                    // Dividers go only between rows: three documents produce dividers before index
                    // 1 and index 2, so two in all.
                    docs.forEachIndexed { index, document ->
                        if (index > 0) RowDivider()
                        // Whether a document may be deleted is decided per document by the UI
                        // state, not by this row.
                        DocumentRow(
                            document = document,
                            canDelete = ui.canDelete(document),
                            onDelete = { viewModel.delete(document) },
                        )
                    }
                    // Setting `choosing` to this group is all it takes to open the sheet below for
                    // it.
                    TxButton(
                        text = stringResource(R.string.profile_doc_upload),
                        onClick = { choosing = group },
                        variant = TxButtonVariant.OUTLINE,
                        enabled = !ui.uploading,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
                    )
                }

                Text(
                    text = stringResource(R.string.profile_doc_rules),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(TxSpace.gutter),
                )
            }
            // Retrying calls refresh on the viewModel, which brings the screen back through
            // loading or the loaded branch.
            ui.error != null -> ErrorBox(ui.error!!.asString(), viewModel::refresh)
            else -> LoadingBox()
        }
    }

    // The sheet exists only while `choosing` is non-null; dismissing it and both pick actions
    // clear it.
    choosing?.let { group ->
        UploadSheet(
            group = group,
            onDismiss = { choosing = null },
            onPickPhoto = { type, side ->
                choosing = null
                viewModel.prepareUpload(type, side)
                photoPicker.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                )
            },
            onPickPdf = { type, side ->
                choosing = null
                viewModel.prepareUpload(type, side)
                pdfPicker.launch(arrayOf(PDF_MIME))
            },
        )
    }
}

@Composable
private fun DocumentRow(document: KycDocumentDto, canDelete: Boolean, onDelete: () -> Unit) {
    val colors = TxTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, top = TxSpace.s3, end = TxSpace.s2, bottom = TxSpace.s3),
    ) {
        Icon(Icons.Rounded.Description, contentDescription = null, tint = colors.textSecondary)
        Column(modifier = Modifier.weight(1f).padding(start = TxSpace.s4)) {
            val typeLabel = stringResource(KycLabels.documentType(document.type))
            // A SINGLE-sided document shows just its type label; any other side is appended as
            // "type label · side label".
            val title = if (document.side == DocumentSide.SINGLE) {
                typeLabel
            } else {
                "$typeLabel · ${stringResource(KycLabels.side(document.side))}"
            }
            Text(text = title, style = TxType.bodyL, color = colors.textPrimary)
            // File name and upload date share one line and are held to a single line by maxLines.
            Text(
                text = "${document.fileName} · ${ProfileFormat.date(document.uploadedAt)}",
                style = TxType.bodyS,
                color = colors.textTertiary,
                maxLines = 1,
            )
            StatusChip(
                text = stringResource(KycLabels.documentStatus(document.status)),
                tone = KycLabels.documentTone(document.status),
                modifier = Modifier.padding(top = TxSpace.s2),
            )
            // The rejection text depends on rejectionReason being set, so a rejectionNote with no
            // reason is never shown.
            document.rejectionReason?.let { reason ->
                Text(
                    // The document's own note wins over the generic text for the reason.
                    text = document.rejectionNote ?: stringResource(KycLabels.rejection(reason)),
                    style = TxType.bodyS,
                    color = colors.danger,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
        }
        // Without delete permission the button is left out entirely rather than shown disabled.
        if (canDelete) {
            IconButton(onClick = onDelete) {
                Icon(
                    Icons.Rounded.Delete,
                    contentDescription = stringResource(R.string.profile_doc_delete),
                    tint = colors.textTertiary,
                )
            }
        }
    }
}

/**
 * Lets the user choose the document type and side, then the source (photo or PDF); the chosen
 * source is reported through [onPickPhoto] or [onPickPdf].
 */
@Composable
private fun UploadSheet(
    group: DocumentGroup,
    onDismiss: () -> Unit,
    onPickPhoto: (KycDocumentType, com.brinolix.client.core.model.DocumentSide) -> Unit,
    onPickPdf: (KycDocumentType, com.brinolix.client.core.model.DocumentSide) -> Unit,
) {
    // Both selections start at the group's first type and that type's first side; first() throws
    // if group.types is empty or sides() returns an empty list, so both must be non-empty.
    var type by rememberSaveable { mutableStateOf(group.types.first()) }
    var side by rememberSaveable { mutableStateOf(sides(group.types.first()).first()) }

    TxBottomSheet(onDismiss = onDismiss, title = stringResource(KycLabels.step(group.step))) {
        // With only one type in the group no list is drawn, and that single type stays selected.
        if (group.types.size > 1) {
            group.types.forEach { option ->
                ChoiceRow(
                    title = stringResource(KycLabels.documentType(option)),
                    selected = option == type,
                    onSelect = {
                        type = option
                        side = sides(option).first()
                    },
                )
            }
        }
        val availableSides = sides(type)
        // The side choice appears only when the type has more than one side; otherwise its only
        // side is used.
        if (availableSides.size > 1) {
            Text(
                text = stringResource(R.string.profile_doc_side_title),
                style = TxType.titleS,
                color = TxTheme.colors.textPrimary,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
            availableSides.forEach { option ->
                ChoiceRow(
                    title = stringResource(KycLabels.side(option)),
                    selected = option == side,
                    onSelect = { side = option },
                )
            }
        }
        Spacer(modifier = Modifier.height(TxSpace.s5))
        // The photo source is always offered, whichever type is selected.
        TxButton(
            text = stringResource(R.string.profile_doc_pick_photo),
            onClick = { onPickPhoto(type, side) },
            modifier = Modifier.fillMaxWidth(),
        )
        // A selfie can only be picked as a photo.
        if (type != KycDocumentType.SELFIE) {
            Spacer(modifier = Modifier.height(TxSpace.s3))
            TxButton(
                text = stringResource(R.string.profile_doc_pick_pdf),
                onClick = { onPickPdf(type, side) },
                variant = TxButtonVariant.OUTLINE,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Spacer(modifier = Modifier.height(TxSpace.s5))
    }
}
