/*
 * Asks before logging out. While the log-out runs, the confirm button shows a spinner and the
 * dialog can neither be confirmed again nor dismissed.
 */
package com.brinolix.client.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.R
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/** Log-out confirmation; [signingOut] shows progress and blocks both buttons. */
@Composable
fun LogOutDialog(
    signingOut: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back presses and outside taps reach onDismiss only while no log-out is running, so the
    // dialog cannot be closed from outside until the caller sets signingOut back to false or
    // removes it.
    AlertDialog(
        onDismissRequest = { if (!signingOut) onDismiss() },
        title = { Text(stringResource(R.string.profile_log_out_title)) },
        text = {
            Text(
                stringResource(R.string.profile_log_out_body),
                style = TxType.bodyL,
                color = TxTheme.colors.textSecondary,
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !signingOut) {
                // The spinner takes the label's place inside the same button, and the button is
                // disabled at the same time, so a second tap cannot call onConfirm again.
                if (signingOut) {
                    // The spinner uses the danger colour of the label it replaces, at the in-chip
                    // icon size.
                    CircularProgressIndicator(modifier = Modifier.size(TxSize.iconInChip), color = TxTheme.colors.danger)
                } else {
                    Text(stringResource(R.string.drawer_log_out), color = TxTheme.colors.danger)
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !signingOut) {
                // Cancel is disabled together with confirm, so while signingOut is true neither
                // button nor an outside tap can leave the dialog.
                Text(stringResource(R.string.common_cancel))
            }
        },
        containerColor = TxTheme.colors.surface2,
    )
}
