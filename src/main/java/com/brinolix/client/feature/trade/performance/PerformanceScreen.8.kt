/*
 * Renders parts of the trade performance screen: a y-coordinate helper for the balance chart and a
 * list of per-symbol rows. Each row pairs the symbol and trade count with a diverging bar and the
 * signed net profit. Bar magnitudes come from PerformanceUi.barFractions and line up with the rows
 * by index.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.pnlColor

/** Balance-chart y coordinate: a flat range sits at mid-height, otherwise the value maps linearly with `min` at the bottom. */
private fun balanceChartY(
    max: Float,
    min: Float,
    size: DrawScope,
    span: Float,
    balance: Float,
): Float = if (max == min) {
    // Checking max == min first means a flat series never reaches the division by span below.
    size.size.height / 2
} else {
    // With height 100, min 0, span 200 and balance 50, the result is 100 - 50 / 200 * 100 = 75, a
    // quarter of the way up from the bottom.
    size.size.height - (balance - min) / span * size.size.height
}

// ---- by-symbol bars ----

@Composable
private fun SymbolBars(data: PerformanceDto) {
    // With no symbols, neither the section title nor any rows are emitted.
    if (data.bySymbol.isEmpty()) return
    // Keyed on the bySymbol list, so the fractions are recomputed only when that list changes, not
    // on every recomposition.
    val magnitudes = remember(data.bySymbol) { PerformanceUi.barFractions(data.bySymbol.map { it.netProfit }) }
    SectionTitle(stringResource(R.string.trade_performance_by_symbol))
    data.bySymbol.forEachIndexed { index, row ->
        val money = TradeFormat.signedMoney(row.netProfit, data.currency)
        // row.trades is passed twice: first as the count that picks the plural form, then as the
        // format argument.
        val trades = pluralStringResource(
            R.plurals.trade_performance_trades_count, row.trades, row.trades,
        )
        // The whole row is announced as one sentence.
        val description = stringResource(R.string.trade_performance_bar_cd, row.symbol, money, trades)
        Row(
            Modifier.fillMaxWidth().heightIn(min = 36.dp).clearAndSetSemantics {
                contentDescription = description
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 88 dp label column and 112 dp money column leave the weighted bar the
            // remaining width, so bars start and end at the same x on every row.
            Column(Modifier.width(88.dp)) {
                Text(row.symbol, style = TxType.labelM, color = TxTheme.colors.textPrimary, maxLines = 1)
                Text(trades, style = TxType.bodyS, color = TxTheme.colors.textTertiary, maxLines = 1)
            }
            // If the fractions list is shorter than the rows, the missing entries draw as 0f.
            DivergingBar(magnitudes.getOrElse(index) { 0f }, Modifier.weight(1f).height(14.dp))
            Text(
                money,
                style = TxType.numS,
                color = pnlColor(row.netProfit),
                textAlign = TextAlign.End,
                maxLines = 1,
                modifier = Modifier.width(112.dp),
            )
        }
    }
}
