/*
 * Shows the email verification step, where the user types a one-time code sent by email. The view
 * model's UI state drives everything: which form appears, whether the buttons are enabled and what
 * hint or error is shown. The screen's own lambdas send user actions back to the view model by
 * method reference. The back gesture and the "later" button both go to postpone.
 */
package com.brinolix.client.feature.auth.register

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.DEFAULT_CODE_LENGTH
import com.brinolix.client.feature.auth.ui.OtpEntry
import com.brinolix.client.feature.auth.ui.asString

@Composable
fun VerifyEmailScreen(
    modifier: Modifier = Modifier,
    viewModel: VerifyEmailViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so updates pause while the screen is stopped, and each new
    // state recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Copied into a local val so that after a null check the compiler can smart-cast it, for
    // example to read challenge.codeLength.
    val challenge = state.challenge

    // Back postpones verification, the same as the "later" button.
    BackHandler(onBack = viewModel::postpone)

    // Verify is enabled only when the entered code is exactly as long as the challenge requires,
    // such as 6 characters out of 6. "Later" is disabled while a verification is running.
    AuthScaffold(
        title = stringResource(R.string.auth_verify_email_title),
        null,
        modifier = modifier,
        actions = {
            TxButton(
                text = stringResource(R.string.auth_verify),
                onClick = { viewModel.verify() },
                enabled = challenge != null && state.code.length == challenge.codeLength,
                loading = state.verifying,
                modifier = Modifier.fillMaxWidth(),
            )
            TxButton(
                text = stringResource(R.string.auth_verify_email_later),
                onClick = viewModel::postpone,
                variant = TxButtonVariant.TEXT,
                enabled = !state.verifying,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        content = {
            // Show a spinner instead of the form while the first code is still being sent.
            if (challenge == null && state.sending) {
                // This case applies only when no challenge exists yet. A resend with a challenge
                // already present keeps the form and passes resending to OtpEntry instead.
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s8),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = TxTheme.colors.primary) }
                // Leaves only the form lambda, so the spinner is the form's only content.
                return@AuthScaffold
            }

            OtpEntry(
                message = if (challenge != null) {
                    stringResource(R.string.auth_verify_email_sent, challenge.maskedDestination)
                } else {
                    // If sending finished without a challenge, this hint shows, the entry stays
                    // disabled and the digit count falls back to 6, while resend is still offered.
                    stringResource(R.string.auth_verify_email_not_sent)
                },
                code = state.code,
                onCodeChange = viewModel::onCodeChange,
                onComplete = viewModel::verify,
                length = challenge?.codeLength ?: DEFAULT_CODE_LENGTH,
                error = state.error?.asString(),
                enabled = challenge != null && !state.verifying,
                resendAvailableAt = state.resendAvailableAt,
                resending = state.sending,
                onResend = viewModel::sendCode,
            )
        },
    )
}
