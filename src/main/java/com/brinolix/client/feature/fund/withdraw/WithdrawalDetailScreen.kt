/*
 * Renders the withdrawal tracker: it collects the view model's state with the lifecycle, shows the
 * loaded withdrawal, a loading pane or an error pane, and offers a cancel footer while the
 * withdrawal is cancellable. Cancelling goes through a confirmation dialog before it calls the
 * view model. One-off messages from the view model and reference copies both end up as snackbars
 * on a single host. Once a message has been displayed, the screen reports it back to the view
 * model through messageShown.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.ReferenceRow
import com.brinolix.client.feature.fund.ui.StatusNotes
import com.brinolix.client.feature.fund.ui.SummaryRow
import com.brinolix.client.feature.fund.ui.TrackerTimeline
import com.brinolix.client.feature.fund.ui.describe
import com.brinolix.client.feature.fund.ui.rememberNow
import com.brinolix.client.feature.fund.ui.tone
import com.brinolix.client.feature.fund.ui.withdrawalStatusLabel

import androidx.compose.ui.res.stringResource

/**
 * Withdrawal tracker: shows the status timeline and details of a withdrawal, and lets the user
 * cancel it while it is still cancellable.
 */
@Composable
fun WithdrawalDetailScreen(
    onBack: () -> Unit,
    viewModel: WithdrawalDetailViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // state does not update in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHost = remember { SnackbarHostState() }
    // Resolved during composition because stringResource is composable and cannot be called from
    // the snackbar coroutine below.
    val copiedText = stringResource(R.string.fund_reference_copied)
    // Used inside the message effect, where composable resource lookups are unavailable.
    val resources = LocalResources.current
    // Bumped on every copy so the snackbar effect below runs again.
    var copiedTick by remember { mutableIntStateOf(0) }
    // rememberSaveable keeps an open confirmation dialog across configuration changes.
    var cancelConfirm by rememberSaveable { mutableStateOf(false) }

    // Calls onStart each time the screen reaches STARTED, including when it returns from the
    // background, so the data can be reloaded there. Nothing is undone on stop.
    LifecycleStartEffect(Unit) {
        viewModel.onStart()
        onStopOrDispose {}
    }

    // Keyed on the message, so each new non-null message shows once. showSnackbar suspends until
    // the snackbar is dismissed, so messageShown is only reported after the user has seen it.
    LaunchedEffect(state.message) {
        val message = state.message ?: return@LaunchedEffect
        snackbarHost.showSnackbar(
            when (message) {
                is WithdrawalMessage.Failed -> message.error.describe(resources)
                WithdrawalMessage.Cancelled -> resources.getString(R.string.fund_withdrawal_cancelled)
            },
        )
        viewModel.messageShown()
    }

    // The first composition runs with a tick of 0, and the guard keeps it from showing a snackbar.
    // Each copy raises the key, which restarts the effect.
    LaunchedEffect(copiedTick) {
        if (copiedTick > 0) snackbarHost.showSnackbar(copiedText)
    }

    FundPage(
        title = stringResource(R.string.fund_withdrawal_tracker_title),
        onBack = onBack,
        snackbarHostState = snackbarHost,
        bottomBar =
            if (state.cancellable) {
                {
                    // The loading flag shows progress while a cancel request is in flight.
                    TxButton(
                        text = stringResource(R.string.fund_withdrawal_cancel),
                        onClick = { cancelConfirm = true },
                        modifier = Modifier.fillMaxWidth(),
                        variant = TxButtonVariant.OUTLINE,
                        loading = state.cancelling,
                    )
                }
            } else {
                null
            },
    ) {
        // Copied into a local so the null check smart-casts it. Data already loaded keeps being
        // shown even while a reload is running.
        val withdrawal = state.withdrawal
        when {
            withdrawal != null ->
                WithdrawalDetail(withdrawal, state.finished) { copiedTick++ }
            // The loading pane only appears when there is no withdrawal yet. If there is neither a
            // withdrawal, loading nor a loadError, the page body stays empty.
            state.loading -> LoadingPane()
            else -> state.loadError?.let { ErrorPane(it, viewModel::refresh) }
        }
    }

    if (cancelConfirm) {
        // The confirm button closes the dialog first and then calls cancel. Dismissing the dialog
        // or choosing keep only closes it.
        AlertDialog(
            onDismissRequest = { cancelConfirm = false },
            confirmButton = {
                TxButton(
                    text = stringResource(R.string.fund_withdrawal_cancel_confirm),
                    onClick = {
                        cancelConfirm = false
                        viewModel.cancel()
                    },
                    variant = TxButtonVariant.DESTRUCTIVE,
                )
            },
            dismissButton = {
                TxButton(stringResource(R.string.fund_keep), { cancelConfirm = false }, variant = TxButtonVariant.TEXT)
            },
            title = { Text(stringResource(R.string.fund_withdrawal_cancel_title)) },
            text = { Text(stringResource(R.string.fund_withdrawal_cancel_body)) },
            containerColor = TxTheme.colors.surface2,
        )
    }
}

/**
 * Stacks three cards and the status notes in one scrolling column. The first card holds the
 * headline amount, the status and the reference, the second the timeline, and the third the
 * breakdown of amounts, destination and dates.
 */
@Composable
private fun WithdrawalDetail(
    withdrawal: WithdrawalDto,
    finished: Boolean,
    onCopied: () -> Unit,
) {
    val colors = TxTheme.colors
    // A single clock value is passed to the timeline so it can measure elapsed time against the
    // SLA due date.
    val now = rememberNow()

    // verticalScroll is applied before padding, so the gutter scrolls along with the content.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        FundCard {
            Text(withdrawal.method.name, style = TxType.bodyM, color = colors.textSecondary)
            Text(
                text = FundFormat.money(withdrawal.amount, withdrawal.currency),
                style = TxType.numXL,
                color = colors.textPrimary,
                modifier = Modifier.padding(vertical = TxSpace.s2),
            )
            StatusChip(text = withdrawalStatusLabel(withdrawal.status), tone = withdrawal.status.tone())
            // onCopied is handed through from the screen, where it raises copiedTick to show the
            // copied snackbar.
            ReferenceRow(
                label = stringResource(R.string.fund_reference),
                reference = withdrawal.reference,
                onCopied = onCopied,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }

        FundCard {
            Text(
                stringResource(R.string.fund_status_title),
                style = TxType.titleS,
                color = colors.textPrimary,
                modifier = Modifier.padding(bottom = TxSpace.s4),
            )
            // finished is passed through from the state along with now, so the timeline's
            // treatment of slaDueAt depends on both.
            TrackerTimeline(withdrawal.steps, withdrawal.slaDueAt, finished, now)
            // The rejection reason appears in the danger colour, and only when the withdrawal has
            // one.
            withdrawal.rejectReason?.let { reason ->
                Text(
                    stringResource(R.string.fund_reason, reason),
                    style = TxType.bodyM,
                    color = colors.danger,
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
        }

        FundCard {
            SummaryRow(
                stringResource(R.string.fund_detail_amount),
                FundFormat.money(withdrawal.amount, withdrawal.currency),
            )
            SummaryRow(
                stringResource(R.string.fund_detail_fee),
                FundFormat.money(withdrawal.fee, withdrawal.currency),
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            // The net amount is emphasized as the sum the user receives. All three money rows use
            // the withdrawal's own currency.
            SummaryRow(
                stringResource(R.string.fund_withdraw_receive),
                FundFormat.money(withdrawal.netAmount, withdrawal.currency),
                modifier = Modifier.padding(top = TxSpace.s3),
                emphasized = true,
            )
            // A saved payout account is shown as its label and masked details joined by a dot.
            // Without one, the row falls back to maskedPayoutDetails.
            SummaryRow(
                stringResource(R.string.fund_detail_to),
                withdrawal.payoutAccount?.let { "${it.label} · ${it.maskedDetails}" }
                    ?: withdrawal.maskedPayoutDetails,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            SummaryRow(
                stringResource(R.string.fund_detail_created),
                FundFormat.dateTime(withdrawal.createdAt),
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            // The completed row is only added once completedAt is set, so pending withdrawals show
            // just the creation time.
            withdrawal.completedAt?.let {
                SummaryRow(
                    stringResource(R.string.fund_detail_completed),
                    FundFormat.dateTime(it),
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
        }

        // The status notes come from the withdrawal's timeline and are rendered below the cards,
        // inside the same scrolling column.
        StatusNotes(withdrawal.timeline)
    }
}
