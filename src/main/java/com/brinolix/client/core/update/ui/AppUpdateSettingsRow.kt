/*
 * Renders a settings row that either starts an app update check or, when an optional update offer
 * exists, opens the update prompt. The composable collects the view model's offer and check-status
 * flows with lifecycle awareness. From them it derives the title, subtitle, colors and trailing
 * icon, and it sends taps back to the view model. A pending optional offer takes precedence over
 * the check status in every derived value.
 */
package com.brinolix.client.core.update.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.update.R
import com.brinolix.client.core.update.UpdateCheckStatus
import com.brinolix.client.core.update.UpdateOffer

@Composable
fun AppUpdateSettingsRow(
    modifier: Modifier = Modifier,
    viewModel: AppUpdateViewModel = hiltViewModel(),
) {
    val offer by viewModel.offer.collectAsStateWithLifecycle()
    val checkStatus by viewModel.checkStatus.collectAsStateWithLifecycle()
    val colors = TxTheme.colors
    // Only an Optional offer supplies an apk. Any other offer leaves available null, so the row
    // then acts as a plain "check for updates" button.
    val available = (offer as? UpdateOffer.Optional)?.apk
    val title = available?.let {
        stringResource(R.string.update_menu_available, it.versionName)
    } ?: stringResource(R.string.update_settings_check)
    // Branch order matters: an available update hides whatever check status is current. Any status
    // not matched here falls through to the installed version label.
    val subtitle = when {
        available != null -> stringResource(R.string.update_menu_hint)
        checkStatus == UpdateCheckStatus.CHECKING -> stringResource(R.string.update_settings_checking)
        checkStatus == UpdateCheckStatus.UP_TO_DATE -> stringResource(R.string.update_settings_latest)
        checkStatus == UpdateCheckStatus.FAILED -> stringResource(R.string.update_settings_failed)
        else -> stringResource(R.string.update_settings_version, viewModel.versionLabel)
    }

    // Taps are disabled while a check is running, so checks cannot overlap. Otherwise a tap shows
    // the prompt for an available update or starts a new check.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                enabled = checkStatus != UpdateCheckStatus.CHECKING,
                role = Role.Button,
                onClick = { if (available != null) viewModel.showPrompt() else viewModel.checkForUpdates() },
            )
            .heightIn(min = TxSize.listRow)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the remaining width, which keeps the spinner or
        // icon pinned at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = if (available != null) colors.primaryText else colors.textPrimary,
                style = TxType.bodyL,
            )
            Text(
                text = subtitle,
                color = colors.textSecondary,
                style = TxType.bodyS,
            )
            // With no offer and an IDLE status, the subtitle already shows the version label, so
            // this third line is skipped to avoid showing it twice.
            if (available != null || checkStatus != UpdateCheckStatus.IDLE) {
                Text(
                    text = stringResource(R.string.update_settings_version, viewModel.versionLabel),
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                )
            }
        }
        // During a check a spinner replaces the icon. The icon has no content description because
        // the row's text already describes the action.
        if (checkStatus == UpdateCheckStatus.CHECKING) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = colors.primary,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Rounded.SystemUpdate,
                contentDescription = null,
                modifier = Modifier.size(TxSize.icon),
                tint = if (available != null) colors.primary else colors.textSecondary,
            )
        }
    }
}
