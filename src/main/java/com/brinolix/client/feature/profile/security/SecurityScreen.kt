/*
 * Builds the account security screen from the state that SecurityViewModel exposes. It asks the
 * view model to refresh when it appears. It then shows rows for password, two-factor and passcode,
 * a list of signed-in device sessions with per-session revoke, and a "log out everywhere" action
 * behind a confirmation dialog. Navigation is handed back through the caller's callbacks. The view
 * model is used only for data and for the revoke and log-out actions. The flag that shows the
 * dialog is local UI state kept in a saveable slot.
 */
package com.brinolix.client.feature.profile.security

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ClientSessionDto
import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.ProfileFormat
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.RowDivider
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.SettingsRow
import com.brinolix.client.feature.profile.ui.asString

@Composable
fun SecurityScreen(
    onBack: () -> Unit,
    onChangePassword: () -> Unit,
    onOpenTwoFactor: () -> Unit,
    onOpenPasscode: () -> Unit,
    viewModel: SecurityViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen stops observing
    // updates while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the dialog open across configuration changes, such as rotation,
    // instead of silently dismissing it.
    var confirmLogOutAll by rememberSaveable { mutableStateOf(false) }

    // Keyed on the view model, so refresh runs once each time this view model instance enters
    // composition, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.refresh() }

    ProfileScaffold(title = stringResource(R.string.profile_security_title), onBack = onBack) {
        val me = state.me

        // The warning banner needs a loaded profile with MFA off. While the profile is null, no
        // banner is drawn, so it does not flash before the data arrives.
        if (me != null && !me.mfaEnabled) {
            InfoCard(
                text = stringResource(R.string.profile_security_tip_body),
                modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                tone = InfoTone.WARNING,
                title = stringResource(R.string.profile_security_tip_title),
            )
        }

        // Falls back to true while the profile is null, so the row reads as "change password"
        // until the profile proves the account has no password.
        val hasPassword = me?.hasPassword ?: true
        SettingsRow(
            title = stringResource(if (hasPassword) R.string.profile_change_password else R.string.profile_set_password),
            onClick = onChangePassword,
            icon = Icons.Rounded.Key,
            value = stringResource(
                if (hasPassword) R.string.profile_change_password_hint else R.string.profile_set_password_hint,
            ),
        )
        RowDivider()
        // The summary is null until the profile loads, so the row shows only its title during
        // loading.
        SettingsRow(
            title = stringResource(R.string.profile_two_factor),
            onClick = onOpenTwoFactor,
            icon = Icons.Rounded.Security,
            value = me?.let { stringResource(twoFactorSummary(it.mfaEnabled, it.mfaMethod)) },
        )
        RowDivider()
        SettingsRow(
            title = stringResource(R.string.profile_passcode),
            onClick = onOpenPasscode,
            icon = Icons.Rounded.Fingerprint,
            value = stringResource(R.string.profile_passcode_hint),
        )

        SectionHeader(stringResource(R.string.profile_section_devices))
        // Shows the shared error from the UI state under the devices header, next to the session
        // list that the revoke actions change.
        FormError(state.error?.asString())
        when {
            // While sessions load, a loader replaces the whole list. A finished load with no
            // sessions draws nothing under the header.
            state.sessionsLoading -> LoadingBox()
            else -> state.sessions.forEachIndexed { index, session ->
                if (index > 0) RowDivider()
                // Dividers go only between rows, never before the first one. Every row's revoke
                // button is disabled while state.busy is true, so a second action can't start
                // while one is running.
                SessionRow(
                    session = session,
                    enabled = !state.busy,
                    onRevoke = { viewModel.revoke(session) },
                )
            }
        }

        SectionHeader(stringResource(R.string.profile_section_danger))
        // Tapping only raises the local flag. The real log-out waits for the dialog's confirm
        // button.
        SettingsRow(
            title = stringResource(R.string.profile_log_out_all),
            onClick = { confirmLogOutAll = true },
            icon = Icons.AutoMirrored.Rounded.Logout,
            iconTint = TxTheme.colors.danger,
            value = stringResource(R.string.profile_log_out_all_hint),
            showChevron = false,
        )
    }

    // The dialog sits outside the scaffold content and is driven only by confirmLogOutAll.
    if (confirmLogOutAll) {
        // The confirm handler clears the flag before it calls logOutEverywhere, so the dialog
        // closes at once whatever the call then does.
        AlertDialog(
            onDismissRequest = { confirmLogOutAll = false },
            title = { Text(stringResource(R.string.profile_log_out_all)) },
            text = {
                Text(
                    stringResource(R.string.profile_log_out_all_body),
                    style = TxType.bodyL,
                    color = TxTheme.colors.textSecondary,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmLogOutAll = false
                    viewModel.logOutEverywhere()
                }) { Text(stringResource(R.string.profile_log_out_all), color = TxTheme.colors.danger) }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogOutAll = false }) {
                    // Cancel and outside-dismiss only lower the flag and make no view model call.
                    Text(stringResource(R.string.action_cancel))
                }
            },
            containerColor = TxTheme.colors.surface2,
        )
    }
}

/** Picks the 2FA summary line shown on the settings row. */
fun twoFactorSummary(enabled: Boolean, method: MfaMethod?): Int = when {
    !enabled -> R.string.profile_2fa_off_summary
    // If MFA is enabled but the method is null or any value other than TOTP or SMS_OTP, the branch
    // falls through to the email summary. For example, enabled=true with method=null gives
    // profile_2fa_email_summary.
    method == MfaMethod.TOTP -> R.string.profile_2fa_app_summary
    method == MfaMethod.SMS_OTP -> R.string.profile_2fa_sms_summary
    else -> R.string.profile_2fa_email_summary
}

/**
 * Draws one session row. The text comes straight from the DTO, and the revoke callback is called
 * only from the button shown for sessions other than the current one.
 */
@Composable
private fun SessionRow(
    session: ClientSessionDto,
    enabled: Boolean,
    onRevoke: () -> Unit,
) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, top = TxSpace.s3, end = TxSpace.s2, bottom = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.PhoneAndroid, contentDescription = null, tint = colors.textSecondary)
        Column(modifier = Modifier.weight(1f).padding(start = TxSpace.s5)) {
            // The title falls back in order: deviceName, then the platform's enum name, then the
            // "unknown device" string when both are null.
            Text(
                session.deviceName ?: session.platform?.name ?: stringResource(R.string.profile_device_unknown),
                style = TxType.bodyL,
                color = colors.textPrimary,
            )
            // listOfNotNull drops a null IP address. Without an IP the line is only the
            // last-active text. With one it reads as the IP, then " · ", then the last-active
            // text.
            Text(
                listOfNotNull(
                    session.ipAddress,
                    stringResource(R.string.profile_last_active, ProfileFormat.dateTime(session.lastUsedAt)),
                ).joinToString(" · "),
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
            // Only the current session gets the "this device" chip.
            if (session.current) {
                StatusChip(
                    stringResource(R.string.profile_this_device),
                    StatusTone.SUCCESS,
                    modifier = Modifier.padding(top = TxSpace.s2),
                )
            }
        }
        // The current session never gets a revoke button, so its own row can't end it. Only the
        // log-out-everywhere action reaches it here.
        if (!session.current) {
            TextButton(onClick = onRevoke, enabled = enabled) {
                Text(stringResource(R.string.profile_session_revoke), color = colors.danger)
            }
        }
    }
}
