/*
 * Shows one trade's summary card in the trade performance feature, using the shared design-system
 * theme, spacing and type styles. The trade data is formatted through TradeFormat, and the card is
 * tappable only when its close time can be turned into a calendar day.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PerformanceTradeRefDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.sideLabel
import java.time.LocalDate
import java.time.ZoneId

// Card for a single trade: net profit, trade line and close time. When the trade has a
// closing time, tapping the card calls back with the local day it closed.
@Composable
private fun TradeCard(label: String, trade: PerformanceTradeRefDto?, currency: String, onDay: (LocalDate) -> Unit, modifier: Modifier) {
    // The day is the close instant in the device's default time zone, so a close just after
    // midnight UTC can fall on the previous local day. A null trade or closedAt leaves it null.
    val day = trade?.closedAt?.let(TradeFormat::parseInstant)
        ?.atZone(ZoneId.systemDefault())?.toLocalDate()
    // stringResource can only be called during composition, so it is read here rather than inside
    // the click lambda.
    val openDayA11y = stringResource(R.string.trade_performance_day_open)
    // Clipping comes before background and clickable, so the fill and ripple keep the rounded
    // shape. Padding comes last, so the whole card stays clickable, and merged semantics make a
    // screen reader announce the texts as one element.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.M))
            .background(TxTheme.colors.surface1)
            .then(if (day != null) Modifier.clickable(role = Role.Button, onClickLabel = openDayA11y) { onDay(day) } else Modifier)
            .semantics(mergeDescendants = true) { }
            .padding(TxSpace.S5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.S1),
    ) {
        Text(label.uppercase(), style = TxType.labelS, color = TxTheme.colors.textTertiary)
        if (trade == null) {
            // Without a trade, a dash replaces all three detail lines.
            Text("—", style = TxType.numL, color = TxTheme.colors.textSecondary)
        } else {
            // maxLines keeps the amount on one line, and its colour follows the profit's sign.
            Text(TradeFormat.signedMoney(trade.netProfit, currency), style = TxType.numL, color = pnlColor(trade.netProfit), maxLines = 1)
            Text(stringResource(R.string.trade_performance_trade_line, trade.symbol, sideLabel(trade.side), TradeFormat.volume(trade.volume)),
                style = TxType.bodyS, color = TxTheme.colors.textSecondary)
            Text(TradeFormat.dateTime(trade.closedAt), style = TxType.bodyS, color = TxTheme.colors.textTertiary)
        }
    }
}
