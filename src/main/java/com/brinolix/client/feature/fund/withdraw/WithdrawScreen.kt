/*
 * Renders the withdrawal wizard by collecting WithdrawViewModel state and choosing one view: a
 * loader, an error, a gated notice, the method list, the result pane or the animated step pages.
 * User input goes straight to view-model methods, while leaving the screen goes through the
 * callback parameters. Back presses, from the system or the top bar, first ask the view model to
 * step back. Only when there is nothing to undo does the top bar call onClose. A local counter
 * drives the "reference copied" snackbar.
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.FundPage

@Composable
fun WithdrawScreen(
    onClose: () -> Unit,
    onOpenNextStep: (NextStep) -> Unit,
    onOpenPayoutAccounts: () -> Unit,
    onTrackWithdrawal: (String) -> Unit,
    viewModel: WithdrawViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background appear when the screen returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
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

    // Back steps backward through the wizard; on the first step (or result) it closes the screen.
    val canStepBack = state.step != WithdrawStep.METHOD && state.step != WithdrawStep.RESULT
    // While disabled on METHOD and RESULT, system back is not consumed here and reaches the
    // enclosing navigation.
    BackHandler(enabled = canStepBack) { viewModel.back() }

    // Next submits only on CONFIRM and advances on every other step; the lambdas read state when
    // clicked, not when built.
    val stepBar: @Composable ColumnScope.() -> Unit = {
        StepBar(state.step, state.canGoBack, state.canContinue, state.submitting,
            onBack = { viewModel.back() },
            onNext = {
                if (state.step == WithdrawStep.CONFIRM) viewModel.submit()
                else viewModel.next()
            })
    }
    // The bar is hidden during loading, on errors, when gated and on the method list, which has
    // its own selection actions.
    val showBar = !state.loading && state.loadError == null && !state.gated && state.step != WithdrawStep.METHOD

    FundPage(
        title = stringResource(R.string.fund_withdraw_title),
        onBack = { if (!viewModel.back()) onClose() },
        snackbarHostState = snackbarHostState,
        bottomBar = if (showBar) stepBar else null,
    ) {
        // Branch order sets priority: loading hides an error, an error hides the gate, and all
        // three hide the current step.
        when {
            state.loading -> LoadingState()
            state.loadError != null -> EmptyState(stringResource(R.string.fund_error_title), state.loadError)
            state.gated -> EmptyState(
                stringResource(R.string.fund_withdraw_gated_title),
                stringResource(R.string.fund_withdraw_gated_message),
            )
            state.step == WithdrawStep.METHOD ->
                WithdrawMethodList(state.methods, onSelect = viewModel::selectMethod, onContactSupport = viewModel::setMethodIntent)
            state.step == WithdrawStep.RESULT -> WithdrawResultPane(
                result = state.result,
                steps = state.timelineSteps,
                destinationSummary = state.destinationSummary,
                remainingBalanceMinor = state.remainingBalanceMinor,
                currencyCode = state.currencyCode,
                onPendingVerification = onOpenNextStep,
                onTrack = onTrackWithdrawal,
                onDone = onClose,
            )
            else -> {
                Text(text = stringResource(R.string.fund_withdraw_action_withdraw), style = FundType.h2)
                StepIndicator(state.step, Modifier.padding(top = 2.dp, bottom = 4.dp))
                // Direction comes from positions in WithdrawStep.order. For example, AMOUNT to
                // REVIEW counts as forward: the new page slides in from a fifth of the width to
                // the right as the old one slides left. Going back mirrors this. A step missing
                // from order gets index -1 and so counts as earlier than every listed step.
                AnimatedContent(
                    targetState = state.step,
                    transitionSpec = {
                        val order = WithdrawStep.order
                        val forward = order.indexOf(targetState) > order.indexOf(initialState)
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
                    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        // The lambda's step, not state.step, chooses the page, so the outgoing
                        // page keeps its own content while it animates out. The else branch covers
                        // CONFIRM and any other step that reaches here.
                        when (step) {
                            WithdrawStep.DESTINATION -> WithdrawDestinationStep(
                                state = state,
                                onSelectDestination = viewModel::selectDestination,
                                onSelectMtAccount = viewModel::selectMtAccount,
                                onManagePayoutAccounts = onOpenPayoutAccounts,
                            )
                            WithdrawStep.AMOUNT -> WithdrawAmountStep(
                                state = state,
                                onBalanceAmountChange = viewModel::setBalanceAmount,
                                onPayoutAmountChange = viewModel::setPayoutAmount,
                                onMaxBalance = viewModel::maxBalanceAmount,
                                onNoteChange = viewModel::setNote,
                            )
                            WithdrawStep.REVIEW -> WithdrawReviewStep(
                                state = state,
                                onBack = viewModel::back,
                                onCopyReference = { copied += 1 },
                            )
                            else -> WithdrawConfirmStep(
                                state = state,
                                onSignatureChange = viewModel::setSignature,
                                onAcknowledgeChange = viewModel::setAcknowledged,
                                onManagePayoutAccounts = onOpenPayoutAccounts,
                            )
                        }
                    }
                }
            }
        }
    }
}
