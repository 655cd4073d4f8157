/*
 * Renders the two-factor settings screen from the view model's UI state in one of three modes: a
 * loading placeholder until `me` arrives, a code-entry step while `action` is set, and otherwise a
 * status view with on/off controls. The composable keeps no state of its own, and every user input
 * goes back through view-model calls. The bottom bar and the content area each decide the mode
 * separately from `me` and `action`, so a new mode must be added to both.
 */
package com.brinolix.client.feature.profile.security

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.ChoiceRow
import com.brinolix.client.feature.profile.ui.DEFAULT_CODE_LENGTH
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.LoadingBox
import com.brinolix.client.feature.profile.ui.OtpEntry
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.SectionHeader
import com.brinolix.client.feature.profile.ui.asString

/**
 * Two-factor authentication. Turning it on (after picking a method) or off starts a code step
 * in which the sent code is entered and confirmed.
 *
 * While a code step is active, the content switches to code entry and both system back and the
 * top bar's back cancel the step instead of leaving the screen.
 */
@Composable
fun TwoFactorScreen(
    onBack: () -> Unit,
    onVerifyPhone: () -> Unit,
    viewModel: TwoFactorViewModel = hiltViewModel(),
) {
    // Collecting with lifecycle awareness stops updates while the screen is not at least started,
    // so the screen recomposes only from the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // A non-null `action` is the only signal for the code step, and it drives the back handling,
    // the bottom button and the content below.
    val inCodeStep = state.action != null

    // This handler is enabled only during the code step, so system back cancels the step there and
    // otherwise falls through to normal navigation.
    BackHandler(enabled = inCodeStep) { viewModel.cancel() }

    // Copying `me` and `challenge` into locals lets the null checks below smart-cast them, which
    // reads through the delegated `state` would not allow.
    val me = state.me
    val challenge = state.challenge

    ProfileScaffold(
        title = stringResource(R.string.profile_two_factor),
        onBack = { if (inCodeStep) viewModel.cancel() else onBack() },
        bottomBar = {
            FormError(state.error?.asString())
            when {
                // While the profile is loading, the bar shows only the error line and no button,
                // matching the LoadingBox in the content.
                me == null -> Unit
                // This branch is checked before `mfaEnabled`, so during a disable step Confirm
                // replaces Turn off. Confirm is enabled only when a challenge exists and the code
                // length matches: with `codeLength` 6, "12345" keeps it disabled and "123456"
                // enables it.
                inCodeStep -> TxButton(
                    text = stringResource(R.string.profile_confirm),
                    onClick = viewModel::confirm,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = challenge != null && state.code.length == challenge.codeLength,
                    loading = state.busy,
                )
                // When two-factor is on, Turn off starts the DISABLE action; in the else branch,
                // Turn on starts ENABLE.
                me.mfaEnabled -> TxButton(
                    text = stringResource(R.string.profile_2fa_turn_off),
                    onClick = { viewModel.start(TwoFactorAction.DISABLE) },
                    modifier = Modifier.fillMaxWidth(),
                    variant = TxButtonVariant.OUTLINE,
                    loading = state.busy,
                )
                else -> TxButton(
                    text = stringResource(R.string.profile_2fa_turn_on),
                    onClick = { viewModel.start(TwoFactorAction.ENABLE) },
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.busy,
                )
            }
        },
    ) {
        if (me == null) {
            LoadingBox()
            return@ProfileScaffold
        }
        // The code step replaces the whole status view and returns early, so none of the method
        // choices render under it.
        if (inCodeStep) {
            OtpEntry(
                message = challenge?.let {
                    // Without a challenge, the "not sent" message is shown, resend stays disabled
                    // and the entry falls back to six digits. Confirm also stays off, whatever
                    // gets typed.
                    stringResource(R.string.profile_code_sent_generic, it.maskedDestination)
                } ?: stringResource(R.string.profile_code_not_sent),
                code = state.code,
                onCodeChange = viewModel::onCodeChange,
                onComplete = viewModel::confirm,
                modifier = Modifier.padding(TxSpace.gutter),
                length = challenge?.codeLength ?: DEFAULT_CODE_LENGTH,
                enabled = !state.busy,
                resendAvailableAt = state.resendAvailableAt,
                resending = challenge == null || state.busy,
                onResend = viewModel::sendCode,
            )
            return@ProfileScaffold
        }

        Column {
            InfoCard(
                title = stringResource(
                    if (me.mfaEnabled) R.string.profile_2fa_on_title else R.string.profile_2fa_off_title,
                ),
                text = stringResource(twoFactorSummary(me.mfaEnabled, me.mfaMethod)),
                tone = if (me.mfaEnabled) InfoTone.SUCCESS else InfoTone.WARNING,
                modifier = Modifier.padding(horizontal = TxSpace.gutter),
            )

            Text(
                text = stringResource(R.string.profile_2fa_explainer),
                style = TxType.bodyM,
                color = TxTheme.colors.textSecondary,
                modifier = Modifier.padding(TxSpace.gutter),
            )

            // The method choice appears only while two-factor is off, since it applies only to
            // turning it on.
            if (!me.mfaEnabled) {
                SectionHeader(stringResource(R.string.profile_2fa_method))
                ChoiceRow(
                    title = stringResource(R.string.profile_2fa_method_email),
                    subtitle = me.email,
                    selected = state.method == MfaMethod.EMAIL_OTP,
                    onSelect = { viewModel.selectMethod(MfaMethod.EMAIL_OTP) },
                )
                // SMS can be selected only when `smsAvailable` is true; otherwise the subtitle
                // explains that a phone is needed instead of showing the number.
                ChoiceRow(
                    title = stringResource(R.string.profile_2fa_method_sms),
                    subtitle = if (state.smsAvailable) me.phone
                    else stringResource(R.string.profile_2fa_sms_needs_phone),
                    selected = state.method == MfaMethod.SMS_OTP,
                    onSelect = { viewModel.selectMethod(MfaMethod.SMS_OTP) },
                    enabled = state.smsAvailable,
                )
                // The verify-phone shortcut appears only when a phone exists but SMS is
                // unavailable; with no phone at all, only the subtitle hint remains.
                if (!state.smsAvailable && me.phone != null) {
                    TxButton(
                        text = stringResource(R.string.profile_verify_phone_title),
                        onClick = onVerifyPhone,
                        modifier = Modifier.padding(horizontal = TxSpace.s4),
                        variant = TxButtonVariant.TEXT,
                    )
                }
            }

            Spacer(Modifier.height(TxSpace.s7))
        }
    }
}
