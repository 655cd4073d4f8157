/*
 * Builds the trade history tab's list and header. historyRows turns a HistoryUiState into timed
 * rows of closed positions and, when sorted by time, balance operations. BalanceRow draws one
 * balance operation in the shared RowFrame layout, with its label picked by the sign of the
 * amount. CloseReasonChip tags a closed trade with its close reason, and TotalsBlock lists the
 * summed figures above the list.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.BalanceOperationDto
import com.brinolix.client.core.model.TradeReason
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistorySort
import com.brinolix.client.feature.trade.domain.HistoryTotals
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor

// When sorted by time, merges closed positions and balance operations newest first.
// Until the whole position list is loaded, balance operations older than the oldest
// loaded position are left out; once it is loaded, every operation is kept.
private fun historyRows(state: HistoryUiState): List<HistoryRow> {
    // Each closed position carries its close time in milliseconds so it can be compared with
    // balance operations on one scale; for any other sort, or with no balance operations, this
    // list is returned in its given order.
    val closed = state.positions.map { HistoryRow.Closed(it, millisOf(it.position.closedAt)) }
    if (state.sort == HistorySort.TIME && state.balanceOps.isNotEmpty()) {
        // For example, with loaded positions closed at 1000 and 800 ms the floor is 800, so an
        // operation at 900 is kept and one at 700 is dropped; with no positions loaded yet,
        // MIN_VALUE keeps every operation.
        val floor =
            if (state.positionsEnd || closed.isEmpty()) Long.MIN_VALUE else closed.minOf { it.atMs }
        val balance = state.balanceOps
            .map { HistoryRow.Balance(it, millisOf(it.at)) }
            .filter { it.atMs >= floor }
        // The sort is stable, so a closed position and a balance operation with the same time keep
        // closed-before-balance order.
        return (closed + balance).sortedByDescending { it.atMs }
    }
    return closed
}

/** A balance operation (deposit or withdrawal) row in the history list. */
@Composable
internal fun BalanceRow(
    operation: BalanceOperationDto,
    currency: String,
) {
    val amount = operation.amount.toDecimalOrZero()
    // A zero amount counts as a deposit; only a negative amount is shown as a withdrawal.
    val isDeposit = amount.signum() >= 0
    // The colour comes from the raw amount string, while the shown text comes from the parsed
    // decimal.
    RowFrame(
        leading = {
            Text(
                text = stringResource(
                    if (isDeposit) R.string.trade_hist_balance_deposit
                    else R.string.trade_hist_balance_withdrawal,
                ),
                color = TxTheme.colors.textPrimary,
                style = TxType.titleS,
            )
        },
        title = stringResource(R.string.trade_hist_balance_operation),
        time = TradeFormat.dateTime(operation.at),
        amount = plain(amount),
        pnlColor = operation.amount.pnlColor(),
        highlighted = false,
        // A balance operation has nothing to open, so tapping it does nothing.
        onClick = {},
        trailing = {},
    )
}

@Composable
private fun CloseReasonChip(reason: TradeReason?) {
    // Each handled reason pairs a chip tone with its label; any other reason, null included,
    // returns before anything is drawn, so no chip appears.
    val tone = when (reason) {
        TradeReason.TAKE_PROFIT -> StatusTone.SUCCESS to R.string.trade_hist_chip_tp
        TradeReason.STOP_LOSS -> StatusTone.DANGER to R.string.trade_hist_chip_sl
        TradeReason.STOP_OUT -> StatusTone.WARNING to R.string.trade_hist_chip_stop_out
        else -> return
    }
    StatusChip(text = stringResource(tone.second), tone = tone.first)
}

// Totals breakdown above the list: profit, deposit, withdrawal, swap, commission and
// balance, always shown, followed by a divider.
@Composable
private fun TotalsBlock(totals: HistoryTotals) {
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the profit row takes a colour from its value's sign; the other rows use the default
        // label colour.
        LeaderRow(
            label = stringResource(R.string.trade_hist_profit),
            value = plain(totals.profit),
            labelColor = totals.profit.toPlainString().pnlColor(),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_deposit),
            value = plain(totals.deposit),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_withdrawal),
            value = plain(totals.withdrawal),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_swap),
            value = plain(totals.swap),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_commission),
            value = plain(totals.commission),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_balance),
            value = plain(totals.balance),
        )
    }
    // The divider sits outside the padded Column, so the gutter padding does not apply to it.
    HorizontalDivider(color = TxTheme.colors.stroke1)
}
