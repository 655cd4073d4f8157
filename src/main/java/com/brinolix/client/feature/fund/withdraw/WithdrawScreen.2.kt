/*
 * Draws the action buttons under a multi-step withdrawal flow, picking them from the current step
 * in WithdrawUiState. The details, confirm and code steps each show one primary action that calls
 * a WithdrawViewModel method and shows loading while the state is busy. The result step offers
 * tracking and closing through the caller's callbacks.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.feature.fund.R

// Step-specific actions shown below the withdraw steps.
@Composable
private fun ColumnScope.StepContent(
    viewModel: WithdrawViewModel,
    state: State<WithdrawUiState>,
    onTrackWithdrawal: (String) -> Unit,
    onClose: () -> Unit,
) {
    when (state.value.step) {
        // The METHOD step adds no action button here.
        WithdrawStep.METHOD ->
            Unit
        WithdrawStep.DETAILS ->
            PrimaryAction(
                textRes = R.string.fund_withdraw_continue,
                onClick = remember(viewModel) { viewModel::continueFromDetails },
                loading = state.value.busy,
            )
        WithdrawStep.CONFIRM ->
            PrimaryAction(
                textRes = R.string.fund_withdraw_send_code,
                onClick = remember(viewModel) { viewModel::confirmDetails },
                loading = state.value.busy,
            )
        // Confirm is enabled only once a challenge exists and the typed code matches its length,
        // so a codeLength of 6 needs exactly 6 characters.
        WithdrawStep.CODE ->
            PrimaryAction(
                textRes = R.string.fund_withdraw_confirm,
                onClick = remember(viewModel) { viewModel::verifyAndCreate },
                loading = state.value.busy,
                enabled = state.value.challenge != null && state.value.code.length == state.value.challenge?.codeLength,
            )
        WithdrawStep.RESULT -> {
            val result = state.value.result
            // Tracking needs a result id, so that button is skipped while the result is null.
            if (result != null) {
                PrimaryAction(
                    textRes = R.string.fund_withdraw_track,
                    onClick = { onTrackWithdrawal(result.id) },
                    loading = false,
                )
            }
            // Done always shows on the result step and hands control back through onClose.
            TxButton(
                text = stringResource(R.string.fund_done),
                onClick = onClose,
                modifier = Modifier.fillMaxWidth(),
                variant = TxButtonVariant.TEXT,
            )
        }
    }
}
