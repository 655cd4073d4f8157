/*
 * Renders the long/short split of a PerformanceDto as two side-by-side summary cards under a
 * section title. LongShort passes each side's PerformanceSideDto, plus the one currency held on
 * the parent DTO, into SideCard, so both cards format money the same way. Each card stacks a side
 * tag, the signed net profit, a pluralized trade count and the win rate.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.core.model.PerformanceSideDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.SideTag
import com.brinolix.client.feature.trade.ui.pnlColor

@Composable
private fun LongShort(data: PerformanceDto) {
    SectionTitle(text = stringResource(R.string.trade_performance_long_short))
    // Two summary cards sharing the row width equally, both as tall as the taller one.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.S3),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the width evenly, and fillMaxHeight lets each card stretch to the
        // row's intrinsic minimum height.
        SideCard(
            label = stringResource(R.string.trade_performance_long),
            side = data.long,
            currency = data.currency,
            modifier = Modifier.weight(1f).fillMaxHeight(),
        )
        SideCard(
            label = stringResource(R.string.trade_performance_short),
            side = data.short,
            currency = data.currency,
            modifier = Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

/**
 * The caller's modifier is applied first, so its weight and height are in place before the card
 * adds its own clipping, background and padding.
 */
@Composable
private fun SideCard(
    label: String,
    side: PerformanceSideDto,
    currency: String,
    modifier: Modifier,
) {
    // Clip comes before background so the fill takes the rounded shape, and padding comes after
    // background so the inset area is coloured too.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.M))
            .background(TxTheme.colors.surface1)
            // Read the card as a single accessibility node.
            .semantics(mergeDescendants = true) {}
            .padding(TxSpace.S5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.S1),
        horizontalAlignment = Alignment.Start,
    ) {
        SideTag(side = side.side, label = label)
        // Both the sign in the text and the colour from pnlColor come from netProfit, so they
        // always agree.
        Text(
            text = TradeFormat.signedMoney(side.netProfit, currency),
            style = TxType.numL,
            color = pnlColor(side.netProfit),
            maxLines = 1,
        )
        // side.trades is passed twice: the first picks the plural form and the second fills the
        // number into that form's text.
        Text(
            text = pluralStringResource(
                R.plurals.trade_performance_trades_count,
                side.trades,
                side.trades,
            ),
            style = TxType.bodyS,
            color = TxTheme.colors.textSecondary,
        )
        // The localized label and the value from PerformanceUi.percent are joined with a single
        // space here rather than through a format string.
        Text(
            text = "${stringResource(R.string.trade_performance_win_rate)} ${PerformanceUi.percent(side.winRate)}",
            style = TxType.bodyS,
            color = TxTheme.colors.textSecondary,
        )
    }
}
