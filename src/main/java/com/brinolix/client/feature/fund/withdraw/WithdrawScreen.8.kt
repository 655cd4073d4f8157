/*
 * Renders the one-time-code step of a withdrawal from WithdrawUiState and forwards typing,
 * submission and resend requests to WithdrawViewModel. Nothing is shown until the state holds a
 * challenge. The current time is compared with the challenge's resend time to choose between a
 * countdown and a resend button. Code-specific errors appear on the field, other errors below it.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.OtpCodeField
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.data.getCode
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.fundsErrorText
import com.brinolix.client.feature.fund.ui.rememberNow

// Code-entry step of the withdrawal screen: the one-time code field, its errors and the resend control.
@Composable
private fun CodeStep(state: WithdrawUiState, viewModel: WithdrawViewModel) {
    // Without a challenge the step renders nothing.
    val challenge = state.challenge ?: return
    val colors = TxTheme.colors
    val now = rememberNow(1000L)
    // An unparseable resend time falls back to 0, so the resend button is offered at once.
    val resendAt = FundFormat.epochMs(challenge.resendAvailableAt) ?: 0L
    Column(
        Modifier.padding(horizontal = TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        Text(stringResource(R.string.fund_withdraw_code_title), color = colors.textPrimary, style = TxType.titleM)
        Text(
            stringResource(R.string.fund_withdraw_code_sent, challenge.maskedDestination),
            color = colors.textSecondary, style = TxType.bodyM,
        )
        val error = state.error
        // Only the three OTP error codes are attached to the code field; any other error stays
        // null here.
        val codeError = error?.takeIf {
            it.getCode() == ErrorCode.OTP_INVALID ||
                it.getCode() == ErrorCode.OTP_EXPIRED ||
                it.getCode() == ErrorCode.OTP_TOO_MANY_ATTEMPTS
        }
        // Input is disabled while busy, and a complete code submits without a button press.
        OtpCodeField(
            value = state.code,
            onValueChange = viewModel::setCode,
            codeLength = challenge.codeLength,
            error = codeError?.fundsErrorText(),
            enabled = !state.busy,
            onComplete = { viewModel.submit() },
        )
        if (now < resendAt) {
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms
            // gives 1, so it never reads 0 while waiting.
            val remaining = (((resendAt - now) + 999L) / 1000L).toInt()
            Text(stringResource(R.string.fund_withdraw_resend_in, remaining), color = colors.textTertiary, style = TxType.bodyS)
        } else {
            TxButton(stringResource(R.string.fund_withdraw_resend), onClick = viewModel::requestCode, variant = TxButtonVariant.TEXT, enabled = !state.busy)
        }
        // Skipped when it is the same error already shown on the field, so nothing appears twice.
        state.generalError.takeUnless { it == codeError }?.let {
            Text(it.fundsErrorText(), color = colors.danger, style = TxType.bodyM)
        }
    }
}
