/*
 * Runs a two-step email login. The user first enters an email and requests a code; once the view
 * model's state holds a challenge, the same screen switches to one-time code entry. All content is
 * read from the view model's uiState, and every user action is passed back to the view model, so
 * the screen keeps no state of its own. A separate mfaRequired stream from the view model triggers
 * navigation onward. Back behaviour depends on the step.
 */
package com.brinolix.client.feature.auth.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.ErrorMessage
import com.brinolix.client.feature.auth.ui.OtpEntry
import com.brinolix.client.feature.auth.ui.StepIntro
import com.brinolix.client.feature.auth.ui.asString

@Composable
fun CodeLoginScreen(
    onBack: () -> Unit,
    onMfaRequired: () -> Unit,
    viewModel: CodeLoginViewModel = hiltViewModel(),
) {
    // Collects only while the lifecycle is at least STARTED, so state updates pause when the
    // screen is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Lets the long-lived effect below always call the latest onMfaRequired without restarting the
    // collection when the caller passes a new lambda.
    val currentOnMfaRequired by rememberUpdatedState(onMfaRequired)

    // Keyed on the view model, so the collection starts once per view model instance and is
    // cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.mfaRequired.collect { currentOnMfaRequired() }
    }

    // Copying challenge into a local val lets Kotlin smart-cast it to non-null in the else
    // branches.
    val challenge = state.challenge
    // Active only during code entry, where system back returns to email editing. Otherwise back is
    // left to the next handler.
    BackHandler(challenge != null) { viewModel.editEmail() }

    AuthScaffold(
        title = stringResource(R.string.auth_code_login_title),
        onBack = if (challenge != null) viewModel::editEmail else onBack,
        actions = {
            if (challenge == null) {
                TxButton(
                    text = stringResource(R.string.auth_send_code),
                    onClick = viewModel::sendCode,
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.loading,
                )
            } else {
                // Enabled only when the code length equals challenge.codeLength. For example, 5 of
                // 6 digits keeps Log in disabled.
                TxButton(
                    text = stringResource(R.string.auth_log_in),
                    onClick = { viewModel.verify() },
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.loading,
                    enabled = state.code.length == challenge.codeLength,
                )
            }
        },
    ) {
        if (challenge == null) {
            StepIntro(stringResource(R.string.auth_code_login_intro))
            // Disabled while a request is loading. The keyboard's Send action calls the same
            // sendCode as the button.
            TxTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                label = stringResource(R.string.auth_email),
                error = state.emailError?.asString(),
                enabled = !state.loading,
                keyboardOptions = KeyboardOptions(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Send,
                ),
                keyboardActions = KeyboardActions(onSend = { viewModel.sendCode() }),
                contentType = ContentType.EmailAddress,
            )
            ErrorMessage(state.error?.asString())
        } else {
            // The prompt shows the challenge's masked destination. Resend timing and loading come
            // straight from state.
            OtpEntry(
                message = stringResource(R.string.auth_code_sent_email, challenge.maskedDestination),
                code = state.code,
                length = challenge.codeLength,
                error = state.error?.asString(),
                enabled = !state.loading,
                resendAvailableAt = state.resendAvailableAt,
                resending = state.loading,
                onCodeChange = viewModel::onCodeChange,
                onComplete = viewModel::verify,
                onResend = viewModel::sendCode,
            )
        }
    }
}
