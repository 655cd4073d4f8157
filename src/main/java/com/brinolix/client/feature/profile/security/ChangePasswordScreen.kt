/*
 * Runs a password change, or sets a first password, in three steps that are driven entirely by the
 * uiState of ChangePasswordViewModel. The step field picks the body content, the bottom button and
 * what back does. Every keystroke and tap goes straight to a view-model method, such as
 * continueToCode, confirm or resendCode, and nothing is kept as local state. The hasPassword flag
 * switches titles, notes and whether the current-password field is shown, so one screen covers
 * both the change and the set case.
 */
package com.brinolix.client.feature.profile.security

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxPasswordField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.DEFAULT_CODE_LENGTH
import com.brinolix.client.feature.profile.ui.FormError
import com.brinolix.client.feature.profile.ui.InfoCard
import com.brinolix.client.feature.profile.ui.InfoTone
import com.brinolix.client.feature.profile.ui.OtpEntry
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.asString

/**
 * Change / set the account password. The screen walks through three steps: the password
 * form (current password only when the account already has one), a one-time code, and done.
 */
@Composable
fun ChangePasswordScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: ChangePasswordViewModel = hiltViewModel(),
) {
    // By default, collectAsStateWithLifecycle collects only while the lifecycle is at least
    // STARTED, so state updates pause while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val onBackCallback = onBack

    // While the code is being entered, the system back button steps back to the form
    // rather than leaving the screen.
    BackHandler(enabled = uiState.step == ChangePasswordStep.CODE, onBack = viewModel::backToForm)

    val step = uiState.step
    val codeStep = step == ChangePasswordStep.CODE
    // The toolbar back arrow matches the BackHandler above. In CODE it goes back to the form
    // through backToForm. In FORM and DONE it calls the caller's onBack, so the system back button
    // and the arrow always agree.
    val currentBack = if (codeStep) viewModel::backToForm else onBackCallback
    // A null challenge means no code request is present in state. The CODE button then stays
    // disabled, and OtpEntry falls back to a length of six and an empty destination.
    val challenge = uiState.challenge
    // The same title string also labels the CODE-step confirm button.
    val title = stringResource(
        if (uiState.hasPassword) R.string.profile_change_password else R.string.profile_set_password
    )

    ProfileScaffold(
        title = title,
        onBack = currentBack,
        bottomBar = {
            FormError(uiState.error?.asString())
            when (step) {
                // Validation results come back as currentError, newError and confirmError in
                // uiState. The button only shows loading while busy and does not judge the input
                // itself.
                ChangePasswordStep.FORM -> TxButton(
                    text = stringResource(R.string.profile_continue),
                    onClick = viewModel::continueToCode,
                    loading = uiState.busy,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The button is enabled only when the typed code length equals
                // challenge.codeLength exactly. For example, with a codeLength of 6, "12345" keeps
                // it disabled and "123456" enables it.
                ChangePasswordStep.CODE -> TxButton(
                    text = title,
                    onClick = { viewModel.confirm() },
                    loading = uiState.busy,
                    enabled = challenge != null && uiState.code.length == challenge.codeLength,
                    modifier = Modifier.fillMaxWidth(),
                )
                // This is the only step that calls onDone, and its button has no loading or
                // enabled state.
                ChangePasswordStep.DONE -> TxButton(
                    text = stringResource(R.string.profile_done),
                    onClick = onDone,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.padding(horizontal = TxSpace.gutter),
        ) {
            when (step) {
                ChangePasswordStep.FORM -> {
                    InfoCard(
                        stringResource(
                            if (uiState.hasPassword) R.string.profile_change_password_note
                            else R.string.profile_set_password_note
                        ),
                        tone = InfoTone.INFO,
                    )
                    Spacer(Modifier.height(TxSpace.s5))
                    // Accounts without a password skip this field entirely, so the form asks only
                    // for the new password and its confirmation.
                    if (uiState.hasPassword) {
                        TxPasswordField(
                            value = uiState.currentPassword,
                            onValueChange = viewModel::onCurrentChange,
                            label = stringResource(R.string.profile_current_password),
                            error = uiState.currentError?.asString(),
                            imeAction = ImeAction.Next,
                        )
                        Spacer(Modifier.height(TxSpace.s4))
                    }
                    // The plural quantity and the format argument are both the literal 10, so this
                    // rule text never changes with uiState.
                    TxPasswordField(
                        value = uiState.newPassword,
                        onValueChange = viewModel::onNewChange,
                        label = stringResource(R.string.profile_new_password),
                        error = uiState.newError?.asString(),
                        helper = pluralStringResource(R.plurals.profile_password_rules, 10, 10),
                        isNewPassword = true,
                        imeAction = ImeAction.Next,
                    )
                    Spacer(Modifier.height(TxSpace.s4))
                    // Pressing the keyboard's done action on this last field calls continueToCode,
                    // the same as tapping Continue.
                    TxPasswordField(
                        value = uiState.confirmPassword,
                        onValueChange = viewModel::onConfirmChange,
                        label = stringResource(R.string.profile_confirm_password),
                        error = uiState.confirmError?.asString(),
                        isNewPassword = true,
                        onDone = viewModel::continueToCode,
                    )
                }
                // The single busy flag both disables code entry and drives the resend spinner, so
                // confirm and resend cannot run input at the same time. resendAvailableAt comes
                // from state, and OtpEntry uses it to control when resend is offered.
                ChangePasswordStep.CODE -> OtpEntry(
                    message = stringResource(
                        R.string.profile_code_sent_generic,
                        challenge?.maskedDestination.orEmpty(),
                    ),
                    code = uiState.code,
                    onCodeChange = viewModel::onCodeChange,
                    onComplete = viewModel::confirm,
                    length = challenge?.codeLength ?: DEFAULT_CODE_LENGTH,
                    error = uiState.codeError?.asString(),
                    enabled = !uiState.busy,
                    resendAvailableAt = uiState.resendAvailableAt,
                    resending = uiState.busy,
                    onResend = viewModel::resendCode,
                )
                // The success card's title and body follow hasPassword, so they read "changed" or
                // "set" to match the form that was submitted.
                ChangePasswordStep.DONE -> {
                    InfoCard(
                        text = stringResource(
                            if (uiState.hasPassword) R.string.profile_password_changed_body
                            else R.string.profile_password_set_body
                        ),
                        tone = InfoTone.SUCCESS,
                        title = stringResource(
                            if (uiState.hasPassword) R.string.profile_password_changed_title
                            else R.string.profile_password_set_title
                        ),
                    )
                    // This hint uses the same string whether the password was changed or set.
                    Text(
                        text = stringResource(R.string.profile_password_changed_hint),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                        modifier = Modifier.padding(top = TxSpace.s4),
                    )
                }
            }
        }
    }
}
