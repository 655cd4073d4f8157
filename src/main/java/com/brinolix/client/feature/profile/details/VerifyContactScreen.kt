/*
 * Renders the verify-email / verify-phone screen from VerifyContactViewModel's state: the code
 * entry with the masked destination, inline error and resend countdown, and a confirm button in
 * the bottom bar. The code is requested by the view model when it is built; each verified
 * emission (a confirmed code, or a contact that was already verified) calls onDone.
 */
package com.brinolix.client.feature.profile.details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.OtpChannel
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.ui.DEFAULT_CODE_LENGTH
import com.brinolix.client.feature.profile.ui.OtpEntry
import com.brinolix.client.feature.profile.ui.ProfileScaffold
import com.brinolix.client.feature.profile.ui.asString

/**
 * Confirms the email address or phone number named by the route's channel with a one-time code.
 * [onDone] runs once the contact is verified.
 */
@Composable
fun VerifyContactScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: VerifyContactViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val latestOnDone by rememberUpdatedState(onDone)

    LaunchedEffect(viewModel) {
        viewModel.verified.collect { latestOnDone() }
    }

    val sms = state.channel == OtpChannel.SMS
    val challenge = state.challenge
    ProfileScaffold(
        title = stringResource(if (sms) R.string.profile_verify_phone_title else R.string.profile_verify_email_title),
        onBack = onBack,
        bottomBar = {
            TxButton(
                text = stringResource(R.string.profile_confirm),
                onClick = { viewModel.verify() },
                modifier = Modifier.fillMaxWidth(),
                enabled = challenge != null && state.code.length == challenge.codeLength,
                loading = state.verifying,
            )
        },
    ) {
        OtpEntry(
            // The masked destination is known once a challenge exists; before that the generic
            // per-channel line is shown.
            message = challenge?.let { stringResource(R.string.profile_code_sent_generic, it.maskedDestination) }
                ?: stringResource(if (sms) R.string.profile_code_sent_sms else R.string.profile_code_sent_email),
            code = state.code,
            onCodeChange = viewModel::onCodeChange,
            onComplete = { viewModel.verify(it) },
            modifier = Modifier.padding(TxSpace.gutter),
            length = challenge?.codeLength ?: DEFAULT_CODE_LENGTH,
            error = state.error?.asString(),
            enabled = !state.verifying,
            resendAvailableAt = state.resendAvailableAt,
            resending = state.sending,
            onResend = viewModel::sendCode,
        )
    }
}
