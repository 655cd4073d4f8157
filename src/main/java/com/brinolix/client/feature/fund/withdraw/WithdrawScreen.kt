/*
 * Renders the withdrawal flow (method, details, review, one-time code, result) from the
 * WithdrawViewModel state, which is collected here and passed down to each step composable. A
 * loading, verification-gate or load-error pane replaces the step content when one applies.
 * Otherwise a step indicator and the current step are shown in a scrolling column, animated
 * between steps, with the step's action buttons pinned in the bottom bar. User input goes straight
 * to view-model methods, while leaving the screen goes through the callback parameters. Back
 * presses, from the system or the top bar, first ask the view model to step back; only when there
 * is nothing to undo does the screen close. A local counter drives the "reference copied"
 * snackbar.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.OtpCodeField
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.core.model.PayoutAccountStatus
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.data.code
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.AmountRules
import com.brinolix.client.feature.fund.ui.AmountField
import com.brinolix.client.feature.fund.ui.DynamicFieldInput
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.PaymentMethodRow
import com.brinolix.client.feature.fund.ui.QuoteSummary
import com.brinolix.client.feature.fund.ui.ReferenceRow
import com.brinolix.client.feature.fund.ui.SummaryRow
import com.brinolix.client.feature.fund.ui.TrackerTimeline
import com.brinolix.client.feature.fund.ui.VerificationGate
import com.brinolix.client.feature.fund.ui.amountErrorText
import com.brinolix.client.feature.fund.ui.fieldProblemText
import com.brinolix.client.feature.fund.ui.fundsErrorText
import com.brinolix.client.feature.fund.ui.payoutStatusLabel
import com.brinolix.client.feature.fund.ui.rememberNow
import com.brinolix.client.feature.fund.ui.tone

// ════════════════════════════════════════════════════════════════════════════
// 출금 — 방법→상세→확인→코드→완료.
// 인증은 gate 가드.
// ════════════════════════════════════════════════════════════════════════════

/**
 * The withdrawal flow: method → details → review → one-time code → result.
 *
 * @param onBack Leaves the screen once there is no step to go back to, and on Done.
 * @param onOpenNextStep Opens a verification step from the gate.
 * @param onOpenPayoutAccounts Opens the saved payout accounts.
 * @param onTrackWithdrawal Opens the tracker of the filed withdrawal.
 * @param viewModel Per-screen state holder.
 */
@Composable
fun WithdrawScreen(
    onBack: () -> Unit,
    onOpenNextStep: (NextStep) -> Unit,
    onOpenPayoutAccounts: () -> Unit,
    onTrackWithdrawal: (String) -> Unit,
    viewModel: WithdrawViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state triggers
    // recomposition. The State itself goes to the step actions, which read it when clicked.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val state by uiState
    val snackbarHostState = remember { SnackbarHostState() }
    val copiedText = stringResource(R.string.fund_reference_copied)
    // A counter rather than a boolean, so every copy changes the effect key: copies one and two
    // give keys 1 and 2, and each shows a snackbar. Starting at 0 means none shows on first
    // composition.
    var copied by remember { mutableIntStateOf(0) }

    // A new key cancels the previous coroutine before relaunching, so rapid copies restart the
    // snackbar instead of queueing them.
    LaunchedEffect(copied) {
        if (copied > 0) snackbarHostState.showSnackbar(copiedText)
    }

    // Runs each time the lifecycle reaches STARTED, including on return from the payout-accounts
    // or next-step screens, so the view model can reload. Nothing is needed on stop.
    LifecycleStartEffect(Unit) {
        viewModel.onStart()
        onStopOrDispose {}
    }

    // Back steps backward through the flow; on the first step (or result) it closes the screen.
    val canStepBack = state.step != WithdrawStep.METHOD && state.step != WithdrawStep.RESULT
    // While disabled on METHOD and RESULT, system back is not consumed here and reaches the
    // enclosing navigation.
    BackHandler(enabled = canStepBack) { viewModel.back() }

    // The bar is hidden during loading, on errors, when gated and on the method list, which has
    // its own selection rows.
    val showBar = !state.loading && state.loadError == null && !state.gated && state.step != WithdrawStep.METHOD

    FundPage(
        title = stringResource(R.string.fund_withdraw_title),
        onBack = { if (!viewModel.back()) onBack() },
        snackbarHostState = snackbarHostState,
        bottomBar = if (showBar) {
            { StepContent(viewModel, uiState, onTrackWithdrawal, onBack) }
        } else {
            null
        },
    ) {
        // Branch order sets priority, so loading hides the gate and the gate hides any load error.
        when {
            state.loading -> LoadingPane()
            state.gated -> Column(Modifier.padding(TxSpace.gutter)) {
                VerificationGate(
                    title = stringResource(R.string.fund_gate_withdraw_title),
                    message = stringResource(R.string.fund_gate_withdraw_message),
                    steps = state.gateSteps,
                    onOpenStep = onOpenNextStep,
                )
            }
            // The delegated state cannot be smart-cast, so loadError is read again through let
            // instead of using !!.
            state.loadError != null -> state.loadError?.let { err ->
                ErrorPane(error = err, onRetry = viewModel::load)
            }
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                StepIndicator(state.step)
                // Direction comes from the steps' declaration order. For example, DETAILS to
                // CONFIRM counts as forward: the new page slides in from a fifth of the width to
                // the right as the old one slides left. Going back mirrors this.
                AnimatedContent(
                    targetState = state.step,
                    transitionSpec = {
                        val forward = targetState.ordinal > initialState.ordinal
                        if (forward) {
                            (slideInHorizontally { it / 5 } + fadeIn(tween(220))) togetherWith
                                (slideOutHorizontally { -it / 5 } + fadeOut(tween(160)))
                        } else {
                            (slideInHorizontally { -it / 5 } + fadeIn(tween(220))) togetherWith
                                (slideOutHorizontally { it / 5 } + fadeOut(tween(160)))
                        }
                    },
                    label = "withdraw-step",
                ) { step ->
                    Column {
                        // The lambda's step, not state.step, chooses the page, so the outgoing
                        // page keeps its own layout while it animates out. Each step gets only
                        // the callbacks it needs; CONFIRM receives state alone.
                        when (step) {
                            WithdrawStep.METHOD -> MethodStep(state, viewModel::selectMethod)
                            WithdrawStep.DETAILS -> DetailsStep(state, viewModel, onOpenPayoutAccounts)
                            WithdrawStep.CONFIRM -> ConfirmStep(state)
                            WithdrawStep.CODE -> CodeStep(state, viewModel)
                            WithdrawStep.RESULT -> ResultStep(state, onCopied = { copied++ })
                        }
                    }
                }
            }
        }
    }
}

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
                onClick = remember(viewModel) { viewModel::continueToConfirm },
                loading = state.value.busy,
            )
        WithdrawStep.CONFIRM ->
            PrimaryAction(
                textRes = R.string.fund_withdraw_send_code,
                onClick = remember(viewModel) { viewModel::requestCode },
                loading = state.value.busy,
            )
        // Confirm is enabled only once a challenge exists and the typed code matches its length,
        // so a codeLength of 6 needs exactly 6 characters.
        WithdrawStep.CODE ->
            PrimaryAction(
                textRes = R.string.fund_withdraw_confirm,
                onClick = remember(viewModel) { viewModel::submit },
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
        val selected = remember(m, onSelect) { { onSelect(m.id) } }
        PaymentMethodRow(
            m,
            state.currency,
            selected,
        )
    }
}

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
                onSelect = { detailsStepSelectSaved(viewModel, account) },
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
                    onValueChange = { detailsStepSetField(viewModel, field, it) },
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

/**
 * Only the account id reaches the view model, wrapped in PayoutChoice.Saved.
 */
private fun detailsStepSelectSaved(viewModel: WithdrawViewModel, account: PayoutAccountDto) {
    viewModel.selectPayout(PayoutChoice.Saved(account.id))
}

/**
 * The field is identified by its key; the value is passed on unchanged.
 */
private fun detailsStepSetField(viewModel: WithdrawViewModel, field: FormFieldDto, value: String) {
    viewModel.setField(field.key, value)
}

// Only verified payout accounts can be picked; others show their status instead.
@Composable
private fun PayoutOption(
    account: PayoutAccountDto,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    // Any status other than VERIFIED disables the row and adds the status chip.
    val verified = account.status == PayoutAccountStatus.VERIFIED
    ChoiceRow(
        title = account.label,
        subtitle = account.maskedDetails,
        selected = selected,
        enabled = verified,
        onSelect = onSelect,
        trailing = {
            if (!verified) {
                StatusChip(
                    payoutStatusLabel(account.status),
                    account.status.tone(),
                )
            }
        },
    )
}

@Composable
private fun ChoiceRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    trailing: @Composable () -> Unit = {},
) {
    val colors = TxTheme.colors
    // With enabled false, clickable ignores taps, so onSelect never fires for unverified accounts.
    // Role.RadioButton exposes the row as a radio option to accessibility services.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onSelect,
            )
            .padding(vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so accessibility services rely on the row's role
        // and its texts.
        Icon(
            imageVector = if (selected) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
            contentDescription = null,
            tint = when {
                // Disabled is checked first, so a disabled row that is also selected keeps the
                // disabled tint.
                !enabled -> colors.textDisabled
                selected -> colors.primary
                else -> colors.textTertiary
            },
        )
        // weight(1f) gives the text column the remaining width, which pushes the trailing content
        // to the row's end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = TxSpace.s4),
        ) {
            Text(
                text = title,
                style = TxType.titleS,
                color = if (enabled) colors.textPrimary else colors.textDisabled,
            )
            Text(
                text = subtitle,
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
        }
        // The trailing content defaults to nothing.
        trailing()
    }
}

// Confirmation step of the withdrawal flow: shows the review heading, the payout method and
// destination, the amounts and any general error.
@Composable
private fun ConfirmStep(state: WithdrawUiState) {
  // Runs before the method check below, so it is called even when nothing else is drawn.
  SecureScreen()
  // With no method chosen the composable returns early and the summary is skipped.
  val method = state.method ?: return
  val colors = TxTheme.colors

  Column(
    modifier = Modifier.padding(horizontal = TxSpace.gutter),
    verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
  ) {
    Text(stringResource(R.string.fund_withdraw_review), style = TxType.titleM, color = colors.textPrimary)

    FundCard {
      SummaryRow(stringResource(R.string.fund_detail_method), method.name)
      SummaryRow(
        stringResource(R.string.fund_detail_from),
        stringResource(R.string.fund_wallet_label, state.currency),
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      // A saved account wins; otherwise the entered values are listed in the method's field order,
      // skipping missing or blank ones. For example, fields iban and name with values iban "DE12"
      // and name "" give "DE12".
      SummaryRow(
        stringResource(R.string.fund_detail_to),
        state.selectedAccount?.let { "${it.label} · ${it.maskedDetails}" }
          ?: method.fields.mapNotNull { f -> state.values[f.key]?.takeIf { v -> v.isNotBlank() } }.joinToString(" · "),
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      // Amount, fee and net each show a dash while no quote is present.
      SummaryRow(
        stringResource(R.string.fund_detail_amount),
        state.quote?.let { FundFormat.money(it.amount, state.currency) } ?: "—",
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      SummaryRow(
        stringResource(R.string.fund_fee_estimated),
        state.quote?.let { FundFormat.money(it.fee, state.currency) } ?: "—",
        modifier = Modifier.padding(top = TxSpace.s3),
      )
      SummaryRow(
        stringResource(R.string.fund_withdraw_receive),
        state.quote?.let { FundFormat.money(it.net, state.currency) } ?: "—",
        emphasized = true,
        modifier = Modifier.padding(top = TxSpace.s3),
      )
    }

    Text(
      stringResource(R.string.fund_processing_time, method.processingTime),
      style = TxType.bodyM,
      color = colors.textSecondary,
    )
    Text(
      stringResource(R.string.fund_withdraw_hold_note),
      style = TxType.bodyS,
      color = colors.textTertiary,
    )
    // The error is shown only when generalError is non-null.
    state.generalError?.let {
      Text(fundsErrorText(it), style = TxType.bodyM, color = colors.danger)
    }
  }
}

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
            it.code == ErrorCode.OTP_INVALID ||
                it.code == ErrorCode.OTP_EXPIRED ||
                it.code == ErrorCode.OTP_TOO_MANY_ATTEMPTS
        }
        // Input is disabled while busy, and a complete code submits without a button press.
        OtpCodeField(
            code = state.code,
            onCodeChange = viewModel::setCode,
            length = challenge.codeLength,
            error = codeError?.let { fundsErrorText(it) },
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
            Text(fundsErrorText(it), color = colors.danger, style = TxType.bodyM)
        }
    }
}

// Result step of the withdrawal flow: a success mark, the amount and reference,
// the tracker timeline and a closing notice. Draws nothing while the state has no result.
@Composable
private fun ResultStep(
    state: WithdrawUiState,
    onCopied: () -> Unit,
) {
    // Returning here leaves the composable before it emits anything, so nothing is drawn until a
    // result exists, and every later line can read result without null checks.
    val result = state.result ?: return
    val colors = TxTheme.colors
    // This one time value is handed to TrackerTimeline as its reference point for comparing
    // against slaDueAt.
    val now = rememberNow()
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription leaves the icon out of accessibility output; the title text
        // below carries its meaning.
        Icon(
            imageVector = Icons.Rounded.TaskAlt,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = colors.success,
        )
        Text(
            text = stringResource(R.string.fund_withdraw_done_title),
            color = colors.textPrimary,
            style = TxType.headline,
        )
        // FundFormat.money combines the amount with its currency, and the result fills the
        // argument slot of the message string.
        Text(
            text = stringResource(
                R.string.fund_withdraw_done_message,
                FundFormat.money(result.amount, result.currency),
            ),
            color = colors.textSecondary,
            style = TxType.bodyM,
        )
        FundCard {
            ReferenceRow(
                label = stringResource(R.string.fund_reference),
                reference = result.reference,
                onCopied = onCopied,
            )
            // finished is fixed to false, so the timeline is always drawn as still in progress on
            // this step.
            TrackerTimeline(
                steps = result.steps,
                slaDueAt = result.slaDueAt,
                finished = false,
                now = now,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }
        // The bottom padding equals the minimum touch-target size, which leaves that much space
        // below the last line.
        Text(
            text = stringResource(R.string.fund_withdraw_notify),
            modifier = Modifier.padding(bottom = TxSize.minTouchTarget),
            color = colors.textTertiary,
            style = TxType.bodyS,
        )
    }
}
