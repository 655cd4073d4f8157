/*
 * Shows a sheet body for something no longer available, using the shared empty-state component
 * with a fixed hourglass icon.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.feature.trade.R

// Gone-state sheet: an empty state with a close action.
@Composable
private fun GoneState(text: String, onDismiss: () -> Unit) {
    // Only the title comes from the caller; the subtitle and button label are fixed resources, and
    // onDismiss is passed straight through as the action.
    EmptyState(
        icon = Icons.Rounded.HourglassTop,
        title = text,
        message = stringResource(R.string.trade_gone_subtitle),
        actionLabel = stringResource(R.string.trade_close_sheet),
        onAction = onDismiss,
    )
}
