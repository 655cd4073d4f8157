/*
 * Compose screens for browsing and accepting legal documents: a list screen and a single-document
 * screen, each reading UI state from a Hilt-provided view model with lifecycle-aware collection.
 * The list screen shows loading, then error with retry, then the documents with pending ones
 * first, a warning card while any are pending, and company details plus a risk warning from
 * config. A row tap passes the document slug to `onOpenDocument`, so the caller decides how to
 * navigate. The detail screen shows the version, the accepted status, the markdown body and an
 * external file link, and offers an accept button in the bottom bar only while the document is
 * pending.
 */
package com.brinolix.client.feature.profile.legal

import android.content.ActivityNotFoundException

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.MarkdownText
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.SettingsRow
import com.brinolix.client.feature.profile.ui.asString

/**
 * Lists legal documents, marking the ones still to accept. It reads state from
 * `LegalDocumentsViewModel`, and retry and refresh both go through `refresh`.
 */
@Composable
fun LegalDocumentsScreen(
    onBack: () -> Unit,
    onOpenDocument: (slug: String) -> Unit,
    viewModel: LegalDocumentsViewModel = hiltViewModel(),
) {
    // Collection stops while the lifecycle is below STARTED, so the screen does not recompose in
    // the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Refresh whenever the screen enters composition so the pending markers are current.
    LaunchedEffect(viewModel) { viewModel.refresh() }

    ProfileScaffold(title = stringResource(R.string.profile_legal_title), onBack = onBack) {
        val error = state.error
        when {
            state.loading -> LoadingBox()
            // The full-screen error appears only when there is nothing to list. If loading fails
            // while documents are already present, the existing list stays on screen and the error
            // is not shown here.
            error != null && state.documents.isEmpty() ->
                ErrorBox(error.asString(), onRetry = viewModel::refresh)
            else -> {
                if (state.pendingIds.isNotEmpty()) {
                    InfoCard(
                        stringResource(R.string.profile_legal_pending),
                        Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                        tone = InfoTone.WARNING,
                    )
                }
                // Sorting by a Boolean in descending order puts true first, so pending documents
                // lead. The sort is stable, so the original order holds within each group. For
                // example, [A, B, C] with only B pending becomes [B, A, C].
                val ordered = state.documents.sortedByDescending { it.id in state.pendingIds }
                ordered.forEachIndexed { index, document ->
                    if (index > 0) RowDivider()
                    SettingsRow(
                        title = document.title,
                        subtitle = stringResource(
                            R.string.profile_legal_version,
                            document.version,
                            ProfileFormat.date(document.publishedAt),
                        ),
                        value = if (document.id in state.pendingIds) {
                            // A pending row gets a "to accept" detail label, and all other rows
                            // get none.
                            stringResource(R.string.profile_legal_to_accept)
                        } else {
                            null
                        },
                        icon = Icons.Rounded.Description,
                        onClick = { onOpenDocument(document.slug) },
                    )
                }
                // With no config loaded, neither the company section nor the risk warning is
                // drawn.
                state.config?.let { config ->
                    // Blank and DRAFT placeholder entries stay hidden.
                    val entity = listOf(config.legalEntityName, config.legalEntityAddress)
                        .map(String::trim)
                        .filter { it.isNotEmpty() && !it.startsWith("DRAFT", ignoreCase = true) }
                    // The section can hold zero, one or two lines. For example, a padded name that
                    // is trimmed, together with an address starting with "draft", leaves one line
                    // and still shows the header.
                    if (entity.isNotEmpty()) {
                        SectionHeader(stringResource(R.string.profile_legal_company))
                        Text(
                            entity.joinToString("\n"),
                            modifier = Modifier.padding(horizontal = TxSpace.gutter),
                            style = TxType.bodyM,
                            color = TxTheme.colors.textSecondary,
                        )
                    }
                    // The risk warning is drawn whenever config exists, even when the company
                    // section above it is empty.
                    Text(
                        config.riskWarning,
                        modifier = Modifier.padding(TxSpace.gutter),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                    )
                }
            }
        }
    }
}

/**
 * Shows one legal document and lets the user accept it. Load errors retry through `load`, and the
 * button calls `accept`.
 */
@Composable
fun LegalDocumentScreen(
    onBack: () -> Unit,
    viewModel: LegalDocumentViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Read during composition because a CompositionLocal cannot be read inside the click lambda
    // that opens the file.
    val uriHandler = LocalUriHandler.current
    val document = state.document

    // Until the document loads, the title falls back to the generic legal title.
    ProfileScaffold(
        title = document?.title ?: stringResource(R.string.profile_legal_title),
        onBack = onBack,
        // The accept action is shown only while the document is pending.
        bottomBar = if (state.pending) {
            {
                // This uses the same `state.error` as the body, so a failed accept shows its
                // message just above the button.
                FormError(state.error?.asString())
                // While `accepting` is true, the button shows its loading state.
                TxButton(
                    text = stringResource(R.string.profile_legal_accept),
                    onClick = viewModel::accept,
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.accepting,
                )
            }
        } else {
            null
        },
    ) {
        val error = state.error
        when {
            // A loaded document takes priority over loading and error, so a reload or a failed
            // accept keeps the content visible. With no document, no loading and no error, the
            // body stays empty.
            document != null -> {
                Column(
                    modifier = Modifier.padding(horizontal = TxSpace.gutter),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        stringResource(
                            R.string.profile_legal_version,
                            document.version,
                            ProfileFormat.date(document.publishedAt),
                        ),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                    )
                    // Priimta dokumento versija — tonas, ne mygtukas.
                    if (!state.pending && document.requiresAcceptance) {
                        // The chip appears only for documents that need acceptance and are no
                        // longer pending. Documents that never needed acceptance show no status.
                        StatusChip(
                            stringResource(R.string.profile_legal_accepted),
                            StatusTone.SUCCESS,
                            modifier = Modifier.padding(top = TxSpace.s3),
                        )
                    }
                    // A document without a body shows no text, only the version line and possibly
                    // the file button. The text is selectable so passages can be copied.
                    document.body?.let { body ->
                        MarkdownText(
                            body,
                            modifier = Modifier.padding(vertical = TxSpace.s5),
                            color = TxTheme.colors.textPrimary,
                            selectable = true,
                        )
                    }
                    // The button exists only when the document has a file URL.
                    document.fileUrl?.let { url ->
                        TxButton(
                            text = stringResource(R.string.profile_legal_open_file),
                            variant = TxButtonVariant.OUTLINE,
                            onClick = { openSafely(uriHandler, url) },
                            modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s4),
                        )
                    }
                }
            }
            state.loading -> LoadingBox()
            // Retry here calls `load`, unlike the list screen, which retries with `refresh`.
            error != null -> ErrorBox(error.asString(), onRetry = viewModel::load)
        }
    }
}

/**
 * Opens `url` through the platform URI handler. When no handler can take the URI, or the URI is
 * rejected, nothing opens and the user sees no message.
 */
private fun openSafely(uriHandler: UriHandler, url: String) {
    try {
        uriHandler.openUri(url)
    // No external handler / malformed URI must not throw out of a click handler.
    } catch (ignored: IllegalArgumentException) {
    } catch (ignored: ActivityNotFoundException) {
    }
}
