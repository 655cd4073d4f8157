/*
 * Turns trade-history values (order status, close reason, sort key, period preset) into localized
 * text and lays out label/value details in a two-column grid. Every helper is a private composable
 * that reads string resources through stringResource, so it can only be called during composition.
 * Each mapping is a `when` expression over an enum, so it must cover every constant, and adding a
 * constant breaks the build until it gets a label.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.TradeReason
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistorySort

/** Lays out label/value pairs two per row; a lone pair keeps half the width via a spacer box. */
@Composable
private fun DetailGrid(pairs: List<Pair<String, String>>) {
    // chunked(2) splits the list into rows, so 5 pairs give rows of 2, 2 and 1; an empty list
    // draws nothing.
    pairs.chunked(2).forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.S1),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.S5),
        ) {
            // Each cell gets weight 1f, so two cells split the row width equally.
            row.forEach { (label, value) ->
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                    // The label takes the cell's leftover width, so the value keeps its natural
                    // width at the cell's right end and a long label wraps instead of pushing it
                    // out.
                    Text(
                        label, color = TxTheme.colors.textTertiary, style = TxType.bodyS,
                        modifier = Modifier.weight(1f),
                    )
                    Text(value, color = TxTheme.colors.textSecondary, style = TxType.numS)
                }
            }
            // With chunked(2), only the last row of an odd-sized list holds a single pair.
            if (row.size == 1) Box(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * The status picks one resource id and looks it up once.
 */
@Composable
private fun statusLabel(status: OrderStatus): String = stringResource(
    when (status) {
        OrderStatus.FILLED -> R.string.trade_hist_status_filled
        OrderStatus.CANCELLED -> R.string.trade_hist_status_cancelled
        OrderStatus.EXPIRED -> R.string.trade_hist_status_expired
        OrderStatus.REJECTED -> R.string.trade_hist_status_rejected
        OrderStatus.PENDING -> R.string.trade_hist_status_pending
    },
)

/**
 * stringResource is called inside each branch because the null case returns a literal, not a
 * resource id.
 */
@Composable
private fun reasonLabel(reason: TradeReason?): String = when (reason) {
    TradeReason.TAKE_PROFIT -> stringResource(R.string.trade_hist_reason_tp)
    TradeReason.STOP_LOSS -> stringResource(R.string.trade_hist_reason_sl)
    TradeReason.STOP_OUT -> stringResource(R.string.trade_hist_reason_stop_out)
    TradeReason.CLIENT -> stringResource(R.string.trade_hist_reason_client)
    TradeReason.ADMIN -> stringResource(R.string.trade_hist_reason_admin)
    // A missing reason shows a fixed dash, which is the same in every locale.
    null -> "—"
}

@Composable
private fun sortLabel(sort: HistorySort): String = stringResource(
    when (sort) {
        HistorySort.TIME -> R.string.trade_hist_sort_time
        HistorySort.SYMBOL -> R.string.trade_hist_sort_symbol
        HistorySort.PROFIT -> R.string.trade_hist_sort_profit
    },
)

/**
 * The label names the preset only; no date range is added to it.
 */
@Composable
private fun presetName(preset: HistoryPreset): String = stringResource(
    when (preset) {
        HistoryPreset.TODAY -> R.string.trade_period_today
        HistoryPreset.CURRENT_WEEK -> R.string.trade_period_week
        HistoryPreset.CURRENT_MONTH -> R.string.trade_period_month
        HistoryPreset.LAST_WEEK -> R.string.trade_period_last_week
        HistoryPreset.LAST_MONTH -> R.string.trade_period_last_month
        HistoryPreset.LAST_3_MONTHS -> R.string.trade_period_3_months
        HistoryPreset.CUSTOM -> R.string.trade_period_custom_long
    },
)
