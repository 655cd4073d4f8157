/*
 * Renders the detail page for one fund transaction from the view model's state. It shows the
 * transaction body, a loading pane or an error pane with retry. The screen owns a snackbar host
 * and an integer counter. The detail body reports each reference copy by incrementing the counter,
 * and the change relaunches an effect that shows a confirmation. Opening a linked deposit or
 * withdrawal is handed to the caller through callbacks that carry the linked id, so this screen
 * never navigates by itself.
 */
package com.brinolix.client.feature.fund.transactions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.MoneyDirection
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.ReferenceRow
import com.brinolix.client.feature.fund.ui.SummaryRow
import com.brinolix.client.feature.fund.ui.tone
import com.brinolix.client.feature.fund.ui.transactionStatusLabel
import com.brinolix.client.feature.fund.ui.transactionTypeLabel

@Composable
fun TransactionDetailScreen(
    onBack: () -> Unit,
    onOpenDeposit: (String) -> Unit,
    onOpenWithdrawal: (String) -> Unit,
    viewModel: TransactionDetailViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Resolved here because stringResource is composable and cannot be called inside the effect's
    // coroutine.
    val copiedText = stringResource(R.string.fund_reference_copied)
    // A counter rather than a boolean, so every copy produces a new key, including the second and
    // later ones. For example, it goes 0 to 1 to 2, and each step relaunches the effect below.
    // Starting at 0 keeps the first composition silent.
    var copied by remember { mutableIntStateOf(0) }

    // A new key cancels the previous effect's coroutine, which also cancels a showSnackbar call
    // still waiting from the last copy before the new one is shown.
    LaunchedEffect(copied) {
        if (copied > 0) snackbarHostState.showSnackbar(copiedText)
    }

    FundPage(
        title = stringResource(R.string.fund_transaction_title),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
    ) {
        val transaction = state.transaction
        // The branch order means a transaction already held is shown even while loading is true. A
        // refresh therefore keeps the content on screen instead of swapping it for a spinner. When
        // there is no transaction, no loading and no error, nothing is drawn.
        when {
            transaction != null -> TransactionDetail(
                transaction = transaction,
                onOpenDeposit = onOpenDeposit,
                onOpenWithdrawal = onOpenWithdrawal,
                onCopied = { copied++ },
            )
            state.loading -> LoadingPane()
            else -> state.error?.let { ErrorPane(it, viewModel::refresh) }
        }
    }
}

@Composable
private fun TransactionDetail(
    transaction: TransactionDto,
    onOpenDeposit: (String) -> Unit,
    onOpenWithdrawal: (String) -> Unit,
    onCopied: () -> Unit,
) {
    val colors = TxTheme.colors
    // The padding is applied after verticalScroll, so the gutter sits inside the scrolled content
    // and moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
        horizontalAlignment = Alignment.Start,
    ) {
        FundCard {
            Text(
                text = transactionTypeLabel(transaction.type),
                style = TxType.bodyM,
                color = colors.textSecondary,
            )
            // The sign shown depends on the direction, so the amount is formatted together with
            // its direction instead of being read as a raw value.
            val signed = FundFormat.signedMoney(
                amount = transaction.amount,
                currency = transaction.currency,
                direction = transaction.direction,
            )
            Text(
                text = signed,
                modifier = Modifier.padding(vertical = TxSpace.s2),
                color = if (transaction.direction == MoneyDirection.IN) {
                    TxTheme.direction.up
                } else {
                    colors.textPrimary
                },
                style = TxType.numXL,
            )
            StatusChip(
                text = transactionStatusLabel(transaction.status),
                tone = transaction.status.tone(),
            )
            Text(
                text = transaction.description,
                modifier = Modifier.padding(top = TxSpace.s3),
                style = TxType.bodyM,
                color = colors.textSecondary,
            )
            // Copy events from this row are sent up to the screen's counter, which triggers the
            // snackbar.
            ReferenceRow(
                label = stringResource(R.string.fund_reference),
                reference = transaction.reference,
                onCopied = onCopied,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }

        FundCard {
            SummaryRow(
                label = stringResource(R.string.fund_detail_fee),
                value = FundFormat.money(transaction.fee, transaction.currency),
            )
            SummaryRow(
                label = stringResource(R.string.fund_detail_created),
                value = FundFormat.dateTime(transaction.createdAt),
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            // The completion row is left out while completedAt is null, for example for a
            // transaction that has not finished.
            transaction.completedAt?.let {
                SummaryRow(
                    label = stringResource(R.string.fund_detail_completed),
                    value = FundFormat.dateTime(it),
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
        }

        // The button appears only when a deposit id is present, and that id is the one passed to
        // the callback.
        transaction.depositId?.let { id ->
            TxButton(
                text = stringResource(R.string.fund_transaction_open_deposit),
                onClick = { onOpenDeposit(id) },
                modifier = Modifier.fillMaxWidth(),
                variant = TxButtonVariant.TONAL,
            )
        }
        // This check is independent of the deposit check, so both buttons show when both ids are
        // set, and neither shows when both are null.
        transaction.withdrawalId?.let { id ->
            TxButton(
                text = stringResource(R.string.fund_transaction_open_withdrawal),
                onClick = { onOpenWithdrawal(id) },
                modifier = Modifier.fillMaxWidth(),
                variant = TxButtonVariant.TONAL,
            )
        }
    }
}
