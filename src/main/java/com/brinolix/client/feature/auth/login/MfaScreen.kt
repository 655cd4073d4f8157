/*
 * Shows the second sign-in step: where the code went (or that it comes from an authenticator
 * app), the code entry and, for sent codes, a resend control. State comes from MfaViewModel; a
 * complete code is verified at once. Back drops the pending challenge, and a lost or expired
 * challenge (restart) leaves the screen the same way.
 */
package com.brinolix.client.feature.auth.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.ui.AuthScaffold
import com.brinolix.client.feature.auth.ui.OtpEntry
import com.brinolix.client.feature.auth.ui.asString

/** The MFA challenge of a sign-in; [onBack] returns to the screen that started it. */
@Composable
fun MfaScreen(
    onBack: () -> Unit,
    viewModel: MfaViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val currentOnBack by rememberUpdatedState(onBack)
    // The challenge is gone (never parked, or expired): go back and sign in again.
    LaunchedEffect(viewModel) { viewModel.restart.collect { currentOnBack() } }

    val leave = {
        viewModel.abandon()
        onBack()
    }
    BackHandler(onBack = leave)

    val sent = stringResource(
        when (state.method) {
            MfaMethod.EMAIL_OTP -> R.string.auth_mfa_sent_email
            MfaMethod.SMS_OTP -> R.string.auth_mfa_sent_sms
            MfaMethod.TOTP -> R.string.auth_mfa_totp
        },
    )
    AuthScaffold(
        title = stringResource(R.string.auth_mfa_title),
        onBack = leave,
        actions = {
            TxButton(
                text = stringResource(R.string.auth_verify),
                onClick = { viewModel.verify() },
                modifier = Modifier.fillMaxWidth(),
                loading = state.verifying,
                enabled = state.code.length == state.codeLength,
            )
        },
    ) {
        // The masked destination, when the server gave one, goes on its own line under the text.
        OtpEntry(
            message = listOfNotNull(sent, state.destination).joinToString("\n"),
            code = state.code,
            onCodeChange = viewModel::onCodeChange,
            onComplete = viewModel::verify,
            length = state.codeLength,
            error = state.error?.asString(),
            enabled = !state.verifying,
            resendAvailableAt = state.resendAvailableAt,
            resending = state.resending,
            // An authenticator app makes its own codes, so nothing can be resent.
            onResend = if (state.method == MfaMethod.TOTP) null else viewModel::resend,
        )
    }
}
