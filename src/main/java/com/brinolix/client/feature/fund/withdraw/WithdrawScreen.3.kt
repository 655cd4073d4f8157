/*
 * Renders a multi-step withdrawal flow from the view model's state, which is collected here and
 * passed down to each step composable. A loading, verification-gate or load-error pane replaces
 * the step content when one applies. Otherwise a step indicator and the current step are shown in
 * a scrolling column. Back navigation walks back through the steps before leaving the screen.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.data.FundStep
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.VerificationGate
import org.koin.androidx.compose.koinViewModel

// ════════════════════════════════════════════════════════════════════════════
// 출금 — 방법→상세→확인→코드→완료.
// 인증은 gate 가드.
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun WithdrawScreen(
    onBack: () -> Unit,
    onOpenNextStep: (FundStep) -> Unit,
    onWithdrawn: () -> Unit,
    onOpenPayoutAccounts: () -> Unit,
    viewModel: WithdrawViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state triggers
    // recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // "복사" 버튼이 눌린 횟수.
    var copiedCount by remember { mutableIntStateOf(0) }

    BackHandler {
        // Relies on WithdrawStep ordering with METHOD earliest: at CONFIRM, back calls
        // viewModel.back(); at METHOD, it exits through onBack.
        if (state.step > WithdrawStep.METHOD) viewModel.back() else onBack()
    }

    FundPage(
        title = stringResource(R.string.fund_withdraw_title),
        onBack = { if (state.step > WithdrawStep.METHOD) viewModel.back() else onBack() },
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
                ErrorPane(error = err, onRetry = viewModel::retry)
            }
            else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                StepIndicator(state.step)
                // Each step gets only the callbacks it needs; CONFIRM receives state alone.
                when (state.step) {
                    WithdrawStep.METHOD -> MethodStep(state, viewModel::onSelectMethod)
                    WithdrawStep.DETAILS -> DetailsStep(state, viewModel, onOpenPayoutAccounts)
                    WithdrawStep.CONFIRM -> ConfirmStep(state)
                    WithdrawStep.CODE -> CodeStep(state, viewModel)
                    WithdrawStep.RESULT -> ResultStep(state, onCopied = { copiedCount++ })
                }
            }
        }
    }
}
