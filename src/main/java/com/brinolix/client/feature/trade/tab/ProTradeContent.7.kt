/*
 * Private Compose pieces that lay out an order's symbol and side, its optional stop-loss and
 * take-profit levels, and label-value detail rows. Each one takes its colors, text styles and
 * spacing from the design-system theme and builds its text from localized string resources. Level
 * prices go through TradeFormat.price with the caller's digit count.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Arrangement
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
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat

@Composable
private fun SymbolSideLine(symbol: String, sideText: String, side: OrderSide, volume: String) {
    // Only BUY maps to the up color; any other side, including SELL, takes the down color.
    val sideColor = if (side == OrderSide.BUY) TxTheme.direction.up else TxTheme.direction.down
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        Text(stringResource(R.string.trade_pro_symbol_comma, symbol), style = TxType.titleS, color = TxTheme.colors.textPrimary)
        // Only the side-and-volume text takes the direction color; the symbol text stays in the
        // primary text color.
        Text(stringResource(R.string.trade_pro_side_volume, sideText, volume), style = TxType.labelM, color = sideColor)
    }
}

@Composable
private fun LevelsLine(stopLoss: String?, takeProfit: String?, digits: Int) {
    // Omit the line entirely when neither level is set.
    val parts = listOfNotNull(
        stopLoss?.let { stringResource(R.string.trade_pro_sl, TradeFormat.price(it, digits)) },
        takeProfit?.let { stringResource(R.string.trade_pro_tp, TradeFormat.price(it, digits)) },
    )
    if (parts.isEmpty()) return
    // With both levels set this shows the stop-loss text, two spaces, then the take-profit text;
    // with only one set, just that text.
    Text(parts.joinToString("  "), style = TxType.bodyS, color = TxTheme.colors.textTertiary)
}

@Composable
private fun DetailLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s1),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted label fills whatever width the value leaves, so the value sits at the right
        // edge and a long label wraps rather than squeezing it.
        Text(label, style = TxType.bodyS, color = TxTheme.colors.textTertiary, modifier = Modifier.weight(1f))
        Text(value, style = TxType.numS, color = TxTheme.colors.textSecondary)
    }
}
