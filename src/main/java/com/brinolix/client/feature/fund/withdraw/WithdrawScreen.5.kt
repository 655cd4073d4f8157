/*
 * Draws the details step of a withdrawal: the amount, the choice of destination and the quote, all
 * read from one WithdrawUiState. Every user edit goes back through the view model (setAmount,
 * selectPayout, setField), so the state it emits next decides what is drawn, and nothing here
 * holds its own state. Local validation errors stay hidden until the state sets showErrors, except
 * for amount problems once something is typed, and server field errors always win over local ones.
 * Leaving to manage payout accounts goes through the onOpenPayoutAccounts callback.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PayoutAccountStatus
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.ui.AmountField
import com.brinolix.client.feature.fund.ui.DynamicFieldInput
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.QuoteSummary
import com.brinolix.client.feature.fund.ui.amountErrorText
import com.brinolix.client.feature.fund.ui.fieldProblemText
import com.brinolix.client.feature.fund.ui.fundsErrorText

// ── Details ─────────────────────────────────────────────────────────

@Composable
private fun DetailsStep(
    state: WithdrawUiState,
    viewModel: WithdrawViewModel,
    onOpenPayoutAccounts: () -> Unit,
) {
    // Called before the null check on method, so it runs even when the rest of the step draws
    // nothing.
    SecureScreen()
    // With no method selected the step returns here and draws no form at all.
    val method = state.method ?: return
    val colors = TxTheme.colors
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        Text(method.name, style = TxType.titleM, color = colors.textPrimary)

        // Amount — a "required" error only shows once the user asks for errors.
        val maxLabel = stringResource(R.string.fund_amount_max)
        val amountError = state.amountError
        val available = state.available
        // Because && binds tighter than ||, this reads showErrors || (typed && not Required). With
        // an empty field and a Required error, nothing shows until showErrors is true. A
        // non-Required error on a typed amount shows at once.
        val showAmountError = amountError != null &&
            (state.showErrors || state.amount.isNotEmpty() && amountError != AmountError.Required)
        // The server's "amount" error replaces any local text. The quick fill is offered only when
        // state.available is non-null; otherwise the list is empty. The "available" label instead
        // formats wallet?.available, which may be null.
        AmountField(
            value = state.amount,
            onValueChange = viewModel::setAmount,
            currency = state.currency,
            label = stringResource(R.string.fund_amount_label),
            error = state.serverFieldErrors["amount"]
                ?: if (showAmountError) amountErrorText(amountError, state.currency) else null,
            available = stringResource(
                R.string.fund_withdraw_available,
                FundFormat.money(state.wallet?.available, state.currency),
            ),
            quickFills = listOfNotNull(
                // Fills the available amount.
                available?.let { maxLabel to AmountRules.toWire(it) },
            ),
        )

        // ── Destination ──────────────────────────────────────────────
        Text(
            stringResource(R.string.fund_withdraw_destination),
            style = TxType.titleS,
            color = colors.textPrimary,
        )

        // `needsSavedAccount` cannot finalise without a VERIFIED account — surface a
        // clear “add a payout account” path rather than a dead end.
        val hasVerified = state.matchingAccounts.any { it.status == PayoutAccountStatus.VERIFIED }
        // Shown only when the method demands a saved account and none of the matching accounts is
        // VERIFIED. Its button uses the same callback as the manage link below.
        if (state.needsSavedAccount && !hasVerified) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(TxRadius.l))
                    .background(colors.primaryContainer)
                    .padding(TxSpace.s5),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) {
                Text(
                    stringResource(R.string.fund_withdraw_add_method_title),
                    style = TxType.titleS,
                    color = colors.onPrimaryContainer,
                )
                Text(
                    stringResource(R.string.fund_withdraw_add_method_body),
                    style = TxType.bodyS,
                    color = colors.onPrimaryContainer,
                )
                TxButton(
                    text = stringResource(R.string.fund_withdraw_add_method_action),
                    onClick = onOpenPayoutAccounts,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Saved payout accounts matching the method.
        state.matchingAccounts.forEach { account ->
            PayoutOption(
                account = account,
                selected = (state.payout as? PayoutChoice.Saved)?.payoutAccountId == account.id,
                onSelect = {
                    viewModel.selectPayout(
                        PayoutChoice.Saved(payoutAccountId = account.id, displayName = account.display),
                    )
                },
            )
        }
        // Asks the user to pick an account only after errors are requested, and only when a
        // verified account exists to pick; without one, the banner above already explains the gap.
        if (state.needsSavedAccount && hasVerified &&
            state.payout !is PayoutChoice.Saved && state.showErrors
        ) {
            Text(
                stringResource(R.string.fund_withdraw_choose_account),
                style = TxType.bodyS,
                color = colors.danger,
            )
        }

        // One-off destination entered by hand.
        if (!state.needsSavedAccount) {
            // Methods that need a saved account never offer hand-entered details, so
            // PayoutChoice.NewDetails cannot be chosen for them from this screen.
            ChoiceRow(
                title = stringResource(R.string.fund_withdraw_new_details),
                subtitle = stringResource(R.string.fund_withdraw_new_details_hint),
                selected = state.payout == PayoutChoice.NewDetails,
                enabled = true,
                onSelect = { viewModel.selectPayout(PayoutChoice.NewDetails) },
            )
        }

        // The method's dynamic fields appear only when hand-entered details are both allowed and
        // selected. Switching to a saved account hides them, but it does not clear state.values.
        if (!state.needsSavedAccount && state.payout == PayoutChoice.NewDetails) {
            method.fields.forEach { field ->
                val problem = state.fieldProblems[field.key]
                // A key missing from state.values is shown as an empty field rather than null.
                val value = state.values[field.key].orEmpty()
                // A server error keyed by the field key takes priority; otherwise the local
                // problem is shown only once showErrors is set.
                DynamicFieldInput(
                    field = field,
                    value = value,
                    onValueChange = { viewModel.setField(field.key, it) },
                    error = state.serverFieldErrors[field.key]
                        ?: if (state.showErrors && problem != null) fieldProblemText(field.label, problem) else null,
                )
            }
        }

        // Manage saved payout accounts — added/removed on their own route.
        Text(
            text = stringResource(R.string.fund_withdraw_manage_accounts),
            style = TxType.labelM,
            color = colors.primaryText,
            modifier = Modifier
                .clickable(role = Role.Button, onClick = onOpenPayoutAccounts)
                .padding(vertical = TxSpace.s3),
        )

        // Draws from state.quote as held in the state; how a null quote looks is left to
        // QuoteSummary.
        QuoteSummary(
            quote = state.quote,
            currency = state.currency,
            receiveLabel = stringResource(R.string.fund_withdraw_receive),
        )

        // A general error is shown whenever it is set and, unlike field errors, does not wait for
        // showErrors.
        state.generalError?.let {
            Text(fundsErrorText(it), style = TxType.bodyM, color = colors.danger)
        }

        // Own-account disclaimer at the foot.
        Text(
            stringResource(R.string.fund_withdraw_own_account),
            style = TxType.bodyS,
            color = colors.textTertiary,
            modifier = Modifier.padding(bottom = TxSpace.s5),
        )
    }
}
