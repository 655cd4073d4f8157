/*
 * Runs the password-reset flow as a screen that switches its text, fields, back behaviour and main
 * button on the single state.step value held by ForgotPasswordViewModel. Typing and taps go to
 * view-model methods, and the screen only re-renders the state it gets back. EMAIL collects the
 * address and requests a code. CODE takes the emailed code and the new password together and
 * submits both. DONE shows a success badge and hands the trimmed email to onDone, so the caller
 * can prefill a login form.
 */
package com.brinolix.client.feature.auth.password

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxPasswordField
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.DEFAULT_CODE_LENGTH
import com.brinolix.client.feature.auth.ui.ErrorMessage
import com.brinolix.client.feature.auth.ui.FieldGap
import com.brinolix.client.feature.auth.ui.OtpEntry
import com.brinolix.client.feature.auth.ui.PasswordRulesList
import com.brinolix.client.feature.auth.ui.StepIntro
import com.brinolix.client.feature.auth.ui.asString

/**
 * Password recovery, step by step (email → code → new password → done).
 */
@Composable
fun ForgotPasswordScreen(
    onBack: () -> Unit,
    onDone: (prefillEmail: String) -> Unit,
    viewModel: ForgotPasswordViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection stops reading state while the screen is below STARTED; every
    // branch below reads this one snapshot, so title, content and button always agree on the step.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Only on the second step does Back mean "change the address".
    BackHandler(enabled = state.step == ResetStep.CODE) { viewModel.editEmail() }

    // The scaffold takes three step-dependent slots: the back callback, the body content and the
    // bottom action.
    AuthScaffold(
        title = stringResource(R.string.auth_reset_title),
        onBack =
            when (state.step) {
                // Leaving from the first step exits the flow entirely through the caller's onBack.
                ResetStep.EMAIL -> onBack
                ResetStep.CODE -> viewModel::editEmail
                ResetStep.DONE -> ({ onDone(state.email.trim()) })
            },
        content = {
            when (state.step) {
                ResetStep.EMAIL -> {
                    StepIntro(text = stringResource(R.string.auth_reset_intro))

                    // The Send key on the keyboard calls requestCode, the same call as the EMAIL
                    // button, and the field is disabled while a request is in flight.
                    TxTextField(
                        value = state.email,
                        onValueChange = remember(viewModel) { viewModel::onEmailChange },
                        label = stringResource(R.string.auth_email),
                        error = state.emailError?.asString(),
                        enabled = !state.loading,
                        keyboardOptions =
                            KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                autoCorrectEnabled = false,
                                imeAction = ImeAction.Send,
                            ),
                        keyboardActions = KeyboardActions(onSend = { viewModel.requestCode() }),
                        contentType = ContentType.EmailAddress,
                    )

                    ErrorMessage(state.error?.asString())
                }

                ResetStep.CODE -> {
                    // Shows the masked destination from the server challenge when there is one,
                    // otherwise the trimmed address the user typed.
                    val sent =
                        stringResource(
                            R.string.auth_reset_code_sent,
                            state.challenge?.maskedDestination ?: state.email.trim(),
                        )

                    // onComplete is empty, so filling every digit does not submit; submission
                    // happens only through the password field's Done key or the action button. The
                    // code length falls back to 6 while no challenge is known.
                    OtpEntry(
                        message = sent,
                        code = state.code,
                        onCodeChange = remember(viewModel) { viewModel::onCodeChange },
                        onComplete = {},
                        length = state.challenge?.codeLength ?: DEFAULT_CODE_LENGTH,
                        error = state.codeError?.asString(),
                        enabled = !state.loading,
                        resendAvailableAt = state.resendAvailableAt,
                        resending = state.resending,
                        onResend = remember(viewModel) { viewModel::resendCode },
                    )

                    FieldGap()

                    // The Done key on the keyboard calls reset, matching the CODE button, so
                    // both paths send the code and password together.
                    TxPasswordField(
                        value = state.newPassword,
                        onValueChange = remember(viewModel) { viewModel::onPasswordChange },
                        label = stringResource(R.string.auth_new_password),
                        error = state.passwordError?.asString(),
                        enabled = !state.loading,
                        isNewPassword = true,
                        onDone = remember(viewModel) { viewModel::reset },
                    )

                    // The rules list is rebuilt from the current password on each recomposition,
                    // so it tracks every keystroke.
                    PasswordRulesList(password = state.newPassword)

                    ErrorMessage(state.error?.asString())
                }

                // The success content has no inputs; leaving this step goes only through the
                // action button or the toolbar back.
                ResetStep.DONE -> ResetDone()
            }
        },
        actions = {
            when (state.step) {
                // Each step's button calls the same view-model method as that step's keyboard
                // action and shows the shared loading flag.
                ResetStep.EMAIL ->
                    TxButton(
                        text = stringResource(R.string.auth_send_code),
                        onClick = remember(viewModel) { viewModel::requestCode },
                        modifier = Modifier.fillMaxWidth(),
                        loading = state.loading,
                    )

                ResetStep.CODE ->
                    TxButton(
                        text = stringResource(R.string.auth_reset_action),
                        onClick = remember(viewModel) { viewModel::reset },
                        modifier = Modifier.fillMaxWidth(),
                        loading = state.loading,
                    )

                // No loading flag here, because finishing only navigates; it passes the same
                // trimmed email as the toolbar back on DONE.
                ResetStep.DONE ->
                    TxButton(
                        text = stringResource(R.string.auth_log_in),
                        onClick = { onDone(state.email.trim()) },
                        modifier = Modifier.fillMaxWidth(),
                    )
            }
        },
    )
}

/**
 * Draws the fixed success content: a tinted check badge, then a headline and body text, spaced by
 * design-system tokens.
 */
@Composable
private fun ResetDone() {
    Spacer(Modifier.height(TxSpace.s8))
    Box(
        modifier =
            Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(TxTheme.colors.successContainer),
        contentAlignment = Alignment.Center,
    ) {
        // A null contentDescription leaves the icon out of accessibility services, so the headline
        // below carries the message.
        Icon(
            Icons.Rounded.Check,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = TxTheme.colors.success,
        )
    }
    Spacer(Modifier.height(TxSpace.s6))
    Text(
        text = stringResource(R.string.auth_reset_done_title),
        color = TxTheme.colors.textPrimary,
        style = TxType.headline,
    )
    Text(
        text = stringResource(R.string.auth_reset_done_body),
        color = TxTheme.colors.textSecondary,
        style = TxType.bodyM,
        modifier = Modifier.padding(top = TxSpace.s3),
    )
}
