/*
 * Builds parts of the trade performance screen: a rounded metric card with an uppercased label, a
 * one-line value and an optional caption, plus a details list that turns a PerformanceDto summary
 * into labelled rows. Details reads the summary and currency once and hands them to the
 * TradeFormat and PerformanceUi formatters, and pnlColor tints the signed amounts. Rows always
 * render in a fixed order, except the best and worst symbol rows.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.pnlColor

// StatCard: a labelled value card with an optional caption.
// Details: the list of performance metrics.
@Composable
private fun StatCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
    valueColor: Color = TxTheme.colors.textPrimary,
) {
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so the inset sits inside the coloured area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.M))
            .background(TxTheme.colors.surface1)
            // Read the card's texts as one accessibility node.
            .semantics(mergeDescendants = true) {}
            .padding(TxSpace.S5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.S1),
    ) {
        // The label is uppercased here, so callers pass it in normal case.
        Text(
            label.uppercase(),
            style = TxType.labelS,
            color = TxTheme.colors.textTertiary,
        )
        // One line with ellipsis: a long number is cut rather than wrapped, so the card never
        // grows taller.
        Text(
            value,
            style = TxType.numL,
            color = valueColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A null caption adds no third Text at all, so the card is shorter instead of keeping an
        // empty line.
        caption?.let {
            Text(
                it,
                style = TxType.bodyS,
                color = TxTheme.colors.textSecondary,
            )
        }
    }
}

@Composable
private fun Details(data: PerformanceDto) {
    val summary = data.summary
    val currency = data.currency

    SectionTitle(stringResource(R.string.trade_performance_details))
    // The average win and average loss are each coloured by the sign of their own amount and
    // formatted as signed money in the DTO's currency.
    InfoRow(
        stringResource(R.string.trade_performance_average_win),
        TradeFormat.signedMoney(summary.averageWin, currency),
        valueColor = summary.averageWin.pnlColor(),
    )
    InfoRow(
        stringResource(R.string.trade_performance_average_loss),
        TradeFormat.signedMoney(summary.averageLoss, currency),
        valueColor = summary.averageLoss.pnlColor(),
    )
    // The secondary line is filled with tradesWithStopLoss, so the row shows how many trades the
    // average R figure covers.
    InfoRow(
        label = stringResource(R.string.trade_performance_average_r),
        value = PerformanceUi.rMultiple(summary.averageR),
        secondary = stringResource(R.string.trade_performance_average_r_secondary, summary.tradesWithStopLoss),
        explanation = stringResource(R.string.trade_performance_average_r_info),
    )
    // The wins count goes to the formatter along with the ratio, so PerformanceUi can pick its
    // text from both values.
    InfoRow(
        label = stringResource(R.string.trade_performance_profit_factor),
        value = PerformanceUi.profitFactor(summary.profitFactor, summary.wins),
        explanation = stringResource(R.string.trade_performance_profit_factor_info),
    )
    // The absolute and percent drawdown are joined into one value string.
    InfoRow(
        label = stringResource(R.string.trade_performance_drawdown),
        value = PerformanceUi.drawdown(summary.maxDrawdown, summary.maxDrawdownPercent, currency),
        explanation = stringResource(R.string.trade_performance_drawdown_info),
    )
    // The streak is passed twice: the first picks the plural form and the second fills the number,
    // so a streak of 1 gets the singular text.
    InfoRow(
        stringResource(R.string.trade_performance_win_streak),
        pluralStringResource(R.plurals.trade_performance_trades_count, summary.longestWinStreak, summary.longestWinStreak),
    )
    InfoRow(
        stringResource(R.string.trade_performance_loss_streak),
        pluralStringResource(R.plurals.trade_performance_trades_count, summary.longestLossStreak, summary.longestLossStreak),
    )
    // A null symbol drops the row entirely rather than showing a blank value.
    summary.bestSymbol?.let {
        InfoRow(stringResource(R.string.trade_performance_best_symbol), it)
    }
    summary.worstSymbol?.let {
        InfoRow(stringResource(R.string.trade_performance_worst_symbol), it)
    }
    // Deposits and withdrawals use unsigned money formatting and keep the default colour.
    InfoRow(stringResource(R.string.trade_performance_deposits), TradeFormat.money(summary.deposit, currency))
    InfoRow(stringResource(R.string.trade_performance_withdrawals), TradeFormat.money(summary.withdrawal, currency))
}
