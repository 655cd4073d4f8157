/*
 * Draws a single closed trade as a compact row, with formatting left to TradeFormat and the shared
 * trade UI helpers. The time is parsed from the trade's close timestamp and shown as hours and
 * minutes in the device's time zone. The net profit sits at the right edge and is coloured by
 * pnlColor.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PerformanceTradeDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SideTag
import com.brinolix.client.feature.trade.ui.closeReasonLabel
import com.brinolix.client.feature.trade.ui.pnlColor
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

// Row that summarises one closed day trade:
// its symbol, side, volume, prices, number, close reason, time and net profit.
@Composable
private fun DayTradeRow(trade: PerformanceTradeDto, currency: String) {
    val reason = closeReasonLabel(trade.closeReason)
    // If the timestamp can't be parsed, the time shows as a dash. Because of that fallback, time
    // is never null when it reaches the meta line.
    val time = TradeFormat.parseInstant(trade.closedAt)
        ?.let {
            // The formatter is built again on every recomposition, using the current default
            // locale and system zone. An instant of 13:05 UTC shows as 14:05 on a device set one
            // hour ahead.
            DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault())
                .withZone(ZoneId.systemDefault()).format(it)
        }
        ?: "—"
    // With mergeDescendants, all the texts in the row become one accessibility node, so a screen
    // reader reads the trade as a single item.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { }
            .padding(vertical = TxSpace.S3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the details column take all width the profit text doesn't need, keeping
        // the profit aligned to the right.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(TxSpace.S1),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(TxSpace.S3),
            ) {
                Text(
                    text = trade.symbol,
                    style = TxType.titleS,
                    color = TxTheme.colors.textPrimary,
                )
                SideTag(trade.side)
                Text(
                    text = TradeFormat.volume(trade.volume),
                    style = TxType.numS,
                    color = TxTheme.colors.textSecondary,
                )
            }
            // A missing close price is shown as a dash in the price string.
            Text(
                text = stringResource(
                    R.string.trade_performance_day_prices,
                    trade.openPrice,
                    trade.closePrice ?: "—",
                ),
                style = TxType.numS,
                color = TxTheme.colors.textSecondary,
            )
            // listOfNotNull only drops a null reason, giving "#42 · 14:05" instead of ending with
            // a stray separator.
            Text(
                text = listOfNotNull("#${trade.number}", time, reason).joinToString(" · "),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
            )
        }
        // The sign and colour both come from netProfit, so a loss reads with a minus sign and the
        // loss colour.
        Text(
            text = TradeFormat.signedMoney(trade.netProfit, currency),
            style = TxType.numM,
            color = pnlColor(trade.netProfit),
            modifier = Modifier.padding(start = TxSpace.S3),
        )
    }
}
