/*
 * Chooses what a trading-settings screen shows from its state. Loaded settings always win, so an
 * error that arrives later appears as a danger card above the content instead of replacing it.
 */
package com.brinolix.client.feature.profile.trading

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.feature.profile.settings.SettingsUiState
import com.brinolix.client.feature.profile.ui.ErrorBox
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.asString

/**
 * Shared load/error shell for trading-settings screens: loaded settings are
 * shown with any error inline above them; without settings an error shows
 * an [ErrorBox] with retry, otherwise a loading indicator.
 */
@Composable
fun SettingsBody(
    state: SettingsUiState,
    onRetry: () -> Unit,
    content: @Composable (ClientSettingsDto) -> Unit,
) {
    val settings = state.settings
    val error = state.error
    // The order matters: checking the error first would hide loaded settings behind the
    // full-screen ErrorBox whenever a later load fails.
    when {
        settings != null -> {
            if (error != null) {
                InfoCard(
                    text = error.asString(),
                    tone = InfoTone.DANGER,
                    modifier = Modifier.padding(
                        horizontal = TxSpace.gutter,
                        vertical = TxSpace.s3,
                    ),
                )
            }
            // The content receives the non-null settings captured above, so it never has to handle
            // the missing case.
            content(settings)
        }
        // Retry is offered only when nothing has loaded, because the inline card above has no
        // retry action.
        error != null -> ErrorBox(message = error.asString(), onRetry = onRetry)
        else -> LoadingBox()
    }
}
