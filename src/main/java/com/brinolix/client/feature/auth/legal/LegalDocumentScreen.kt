/*
 * Renders a legal document from the view model's UI state inside the auth scaffold, choosing one
 * of three branches: the loaded document, an error with a retry button, or a loading spinner. The
 * screen recomposes whenever the view model emits a new LegalDocumentUiState. The title falls back
 * to a string resource until a document supplies its own title.
 */
package com.brinolix.client.feature.auth.legal

import android.content.ActivityNotFoundException
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.MarkdownText
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.ErrorMessage
import com.brinolix.client.feature.auth.ui.asString

/**
 * Оферта / политика — экран Auth-домена. Текст документа выводится через
 * `MarkdownText`, плюс кнопка для `fileUrl` — открывает ссылку через
 * `UriHandler`.
 */
@Composable
fun LegalDocumentScreen(
    onBack: () -> Unit,
    viewModel: LegalDocumentViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so updates pause while the screen is below the started
    // state and resume afterward.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    // Copying document and error into locals lets the when branches smart-cast them to non-null,
    // which the delegated property would not allow.
    val document = uiState.document
    val error = uiState.error
    AuthScaffold(
        title = document?.title ?: stringResource(R.string.auth_legal_title),
        onBack = onBack,
    ) {
        // A document takes priority over an error, so if both are set only the document is shown;
        // with neither set the spinner appears.
        when {
            document != null -> {
                Text(
                    text = stringResource(R.string.auth_legal_version, document.version),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(bottom = TxSpace.s5),
                )
                // Body and file link are each optional, so a document may show only its version
                // line.
                document.body?.let { body ->
                    MarkdownText(
                        markdown = body,
                        color = TxTheme.colors.textPrimary,
                        selectable = true,
                    )
                }
                document.fileUrl?.let { url ->
                    TxButton(
                        text = stringResource(R.string.auth_legal_open_file),
                        onClick = {
                            // Некорректная ссылка или отсутствие приложения для неё — просто игнорируем.
                            try {
                                // openUri can throw for a malformed URI or when no activity
                                // handles it; both are swallowed so the tap does nothing instead
                                // of crashing.
                                uriHandler.openUri(url)
                            } catch (e: IllegalArgumentException) {
                            } catch (e: ActivityNotFoundException) {
                            }
                        },
                        variant = TxButtonVariant.OUTLINE,
                        modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s5),
                    )
                }
            }
            error != null -> {
                ErrorMessage(text = error.asString())
                // Retry calls the view model's load again; this branch stays on screen until the
                // next emitted state sets a document or clears the error.
                TxButton(
                    text = stringResource(R.string.auth_retry),
                    onClick = viewModel::load,
                    variant = TxButtonVariant.OUTLINE,
                )
            }
            else -> {
                // The spinner is centered in a full-width padded box rather than filling the whole
                // screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(TxSpace.s8),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
