/*
 * Renders parts of a multi-step withdrawal flow in Compose: a full-width action button, a step
 * counter and the payment-method selection step. All of them read WithdrawUiState or the
 * WithdrawStep enum, and WithdrawStep's declaration order sets the step numbers. A chosen method
 * leaves through an onSelect callback that receives the method id.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.PaymentMethodRow

/** Full-width primary call to action. */
@Composable
private fun PrimaryAction(
    textRes: Int,
    onClick: () -> Unit,
    loading: Boolean,
    enabled: Boolean = true,
) {
    TxButton(
        text = stringResource(textRes),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        loading = loading,
    )
}

/** Shows "step n of total"; the result step is not counted and shows nothing. */
@Composable
private fun StepIndicator(step: WithdrawStep) {
    if (step == WithdrawStep.RESULT) return
    // RESULT's ordinal equals the number of steps declared before it. For example, if RESULT is
    // the third constant, the first two steps show "1 of 2" and "2 of 2".
    val total = WithdrawStep.RESULT.ordinal
    Text(
        stringResource(R.string.fund_withdraw_step, step.ordinal + 1, total),
        style = TxType.labelS,
        color = TxTheme.colors.textTertiary,
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
    )
}

/**
 * Shows the available balance first, then one row per payment method. The wallet may be null, and
 * its available amount then goes to FundFormat.money as null.
 */
@Composable
private fun MethodStep(state: WithdrawUiState, onSelect: (String) -> Unit) {
    val c = TxTheme.colors
    Text(
        stringResource(R.string.fund_withdraw_available, FundFormat.money(state.wallet?.available, state.currency)),
        style = TxType.titleM,
        color = c.textPrimary,
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
    )
    // When there are no methods, a notice is shown instead, and the loop below draws nothing.
    if (state.methods.isEmpty()) {
        Text(
            stringResource(R.string.fund_withdraw_no_methods),
            style = TxType.bodyM,
            color = c.textSecondary,
            modifier = Modifier.padding(TxSpace.gutter),
        )
    }
    // The lambda is remembered per method and onSelect, so a new callback or a changed method
    // rebuilds the lambda that sends that method's id.
    state.methods.forEach { m ->
        val selected = remember(m, onSelect) ({ onSelect(m.id) })
        PaymentMethodRow(
            m,
            state.currency,
            selected,
        )
    }
}
