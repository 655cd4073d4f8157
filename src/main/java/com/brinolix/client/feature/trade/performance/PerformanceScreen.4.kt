/*
 * Lays out a performance summary as two rows of two stat cards, then one full-width drawdown card,
 * all read from a single PerformanceDto. Money figures go through TradeFormat with the DTO's
 * currency, and win rate, profit factor and drawdown values go through PerformanceUi. Each caption
 * is a string resource filled with secondary figures, so its placeholders must follow the argument
 * order given here. No state is held: everything is recomputed from the passed DTO on each
 * recomposition.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor

// Summary cards: net, win rate, profit factor, trades and drawdown figures.
@Composable
private fun SummaryCards(data: PerformanceDto) {
    val summary = data.summary
    // One currency from the DTO is applied to every money figure below, so all cards format
    // amounts the same way.
    val currency = data.currency
    Column(
        modifier = Modifier.padding(top = TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = Alignment.Start,
    ) {
        // The Min intrinsic height, together with fillMaxHeight on each card, makes both cards in
        // the row as tall as the taller one, even when one caption wraps to more lines.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // The caption shows commission and swap with signs, beside the signed net profit.
            StatCard(
                label = stringResource(R.string.trade_performance_net),
                value = TradeFormat.signedMoney(summary.netProfit, currency),
                color = pnlColor(summary.netProfit),
                caption = stringResource(
                    R.string.trade_performance_net_caption,
                    TradeFormat.signedMoney(summary.commission, currency),
                    TradeFormat.signedMoney(summary.swap, currency),
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
            // No color is passed, so this card uses whatever default StatCard applies.
            StatCard(
                label = stringResource(R.string.trade_performance_win_rate),
                value = PerformanceUi.percent(summary.winRate),
                caption = stringResource(
                    R.string.trade_performance_win_rate_caption,
                    summary.wins,
                    summary.losses,
                    summary.breakeven,
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // The wins count is passed along with the ratio, so PerformanceUi.profitFactor formats
            // from both values rather than from the ratio alone.
            StatCard(
                label = stringResource(R.string.trade_performance_profit_factor),
                value = PerformanceUi.profitFactor(summary.profitFactor, summary.wins),
                caption = stringResource(
                    R.string.trade_performance_profit_factor_caption,
                    TradeFormat.signedMoney(summary.grossProfit, currency),
                    TradeFormat.signedMoney(summary.grossLoss, currency),
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
            // Trades is a plain count, shown with toString and no currency formatting.
            StatCard(
                label = stringResource(R.string.trade_performance_trades),
                value = summary.trades.toString(),
                caption = stringResource(
                    R.string.trade_performance_trades_caption,
                    TradeFormat.signedMoney(summary.averageTrade, currency),
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
        // This card is not in a Row, so it takes the full width instead of a weight share.
        StatCard(
            label = stringResource(R.string.trade_performance_drawdown),
            value = PerformanceUi.drawdown(summary.maxDrawdown, summary.maxDrawdownPercent, currency),
            color = if (PerformanceUi.toneOf(summary.maxDrawdown) == PnlTone.PROFIT) {
                TxTheme.direction.down
            } else {
                TxTheme.colors.textPrimary
            },
            caption = stringResource(
                R.string.trade_performance_drawdown_caption,
                TradeFormat.money(summary.startBalance, currency),
                TradeFormat.money(summary.endBalance, currency),
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
