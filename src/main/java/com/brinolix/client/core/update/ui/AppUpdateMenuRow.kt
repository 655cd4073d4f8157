/*
 * Renders a tappable menu row that appears only while the view model offers an optional update,
 * showing the offered version and a status line derived from the current update state. Both flows
 * are collected before anything else is decided, and tapping anywhere on the row calls the view
 * model's showPrompt.
 */
package com.brinolix.client.core.update.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.update.R
import com.brinolix.client.core.update.UpdateOffer
import com.brinolix.client.core.update.UpdateState

/**
 * Single menu row shown only when an optional update is offered.
 */
@Composable
fun AppUpdateMenuRow(
    modifier: Modifier = Modifier,
    viewModel: AppUpdateViewModel = hiltViewModel(),
) {
    // Called ahead of the early return, so it stays in the composition even when no row is drawn.
    UpdateSideEffects(viewModel)
    val offer by viewModel.offer.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Emits nothing unless the offer is UpdateOffer.Optional with a non-null apk.
    val apk = (offer as? UpdateOffer.Optional)?.apk ?: return
    val colors = TxTheme.colors
    // As an expression without an else branch, this when must cover every UpdateState, so a new
    // state fails to compile until it gets a string here.
    val status = when (val current = state) {
        UpdateState.Idle -> stringResource(R.string.update_menu_hint)
        UpdateState.NeedsPermission -> stringResource(R.string.update_menu_permission)
        is UpdateState.Downloading -> stringResource(R.string.update_menu_downloading, downloadPercent(current.downloadedBytes, current.totalBytes))
        UpdateState.Verifying -> stringResource(R.string.update_verifying)
        UpdateState.ReadyToInstall -> stringResource(R.string.update_menu_ready)
        // Both installing phases show the same text.
        UpdateState.Installing, is UpdateState.ConfirmationRequired -> stringResource(R.string.update_menu_installing)
        is UpdateState.Failed -> stringResource(R.string.update_menu_failed)
    }
    // The gutter padding comes before clip and background so it stays outside the tinted shape,
    // and clip precedes clickable so the ripple follows the rounded corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.primaryContainer)
            .clickable(role = Role.Button, onClick = viewModel::showPrompt)
            .heightIn(min = TxSize.listRow)
            .padding(horizontal = TxSpace.s5, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative icon; the text beside it carries the meaning for accessibility.
        Icon(Icons.Rounded.SystemUpdate, contentDescription = null, modifier = Modifier.size(TxSize.icon), tint = colors.onPrimaryContainer)
        // weight(1f) gives the text column all the width left after the icon.
        Column(
            modifier = Modifier.weight(1f).padding(start = TxSpace.s5),
        ) {
            // A long version name is cut to one line with an ellipsis.
            Text(stringResource(R.string.update_menu_available, apk.versionName), style = TxType.titleS, color = colors.onPrimaryContainer, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(status, style = TxType.bodyS, color = colors.onPrimaryContainer)
        }
    }
}
