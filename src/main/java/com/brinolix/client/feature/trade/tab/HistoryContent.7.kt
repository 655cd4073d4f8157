/*
 * Renders parts of the trade history tab in Compose: a block of filled, cancelled and total order
 * counts ending in a divider, and a row for one closed position. PositionRow reads everything from
 * item.position, formats prices with item.digits and money with the passed currency, and hands the
 * pieces to RowFrame. The caller supplies the expanded flag and click callback, so it owns the
 * toggle state.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.OrderCounts
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.sideLabel

@Composable
private fun CountsBlock(counts: OrderCounts) {
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
    ) {
        LeaderRow(stringResource(R.string.trade_hist_filled), counts.filled.toString())
        LeaderRow(stringResource(R.string.trade_hist_cancelled), counts.cancelled.toString())
        // The total is read straight from counts rather than summed from the two rows above.
        LeaderRow(stringResource(R.string.trade_hist_total), counts.total.toString())
    }
    // The divider sits after the Column, so the Column's padding applies only to the three rows
    // and not to the divider.
    HorizontalDivider(color = TxTheme.colors.stroke1)
}

// ───────────────────────────────────────────── rows ──────────────────────────

@Composable
internal fun PositionRow(item: ClosedItem, currency: String, expanded: Boolean, onClick: () -> Unit) {
    val p = item.position
    // RowFrame gets its arguments by position: header, price line, close time, profit text, profit
    // colour, expanded, onClick, then detail content. Keep this order, because swapping two String
    // arguments would still compile.
    RowFrame(
        {
            Row(
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SymbolLine(
                    symbol = p.symbol,
                    sideText = sideLabel(p.side).lowercase(),
                    side = p.side,
                    volume = TradeFormat.volume(p.initialVolume),
                )
                CloseReasonChip(reason = p.closeReason)
            }
        },
        stringResource(
            R.string.trade_price_arrow,
            TradeFormat.price(p.openPrice, item.digits),
            TradeFormat.price(p.closePrice, item.digits),
        ),
        TradeFormat.dateTime(p.closedAt),
        plain(p.profit.toDecimalOrZero()),
        pnlColor(p.profit),
        expanded,
        onClick,
        {
            // Pairs show in list order; stop loss and take profit share the price digits, while
            // swap and commission use the passed currency.
            DetailGrid(
                listOf(
                    stringResource(R.string.trade_hist_position) to stringResource(R.string.trade_hist_ticket, p.number),
                    stringResource(R.string.trade_hist_open) to TradeFormat.dateTime(p.openedAt),
                    stringResource(R.string.trade_hist_close) to TradeFormat.dateTime(p.closedAt),
                    stringResource(R.string.trade_hist_open_price) to TradeFormat.price(p.openPrice, item.digits),
                    stringResource(R.string.trade_hist_close_price) to TradeFormat.price(p.closePrice, item.digits),
                    stringResource(R.string.trade_hist_sl) to TradeFormat.price(p.stopLoss, item.digits),
                    stringResource(R.string.trade_hist_tp) to TradeFormat.price(p.takeProfit, item.digits),
                    stringResource(R.string.trade_hist_swap_short) to TradeFormat.money(p.swap, currency),
                    stringResource(R.string.trade_hist_commission_short) to TradeFormat.money(p.commission, currency),
                    stringResource(R.string.trade_hist_reason) to reasonLabel(p.closeReason),
                ),
            )
        },
    )
}
