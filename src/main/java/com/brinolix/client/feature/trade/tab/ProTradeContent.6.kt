/*
 * Draws one placed order as a list row showing symbol, side, volume, the order price against the
 * market price, and its stop-loss and take-profit levels. OrderLine keeps no state of its own. The
 * caller owns the expanded flag and the click handlers, and this code only reflects the flag and
 * forwards taps and long-presses. When expanded, it adds the placed time, the expiry, the ticket
 * number and an action strip built from the caller's ProTradeActions. Every price is formatted
 * with the item's digits.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.orderTypeLabel

// Row for one order; its details and actions show while expanded.
@Composable
private fun OrderLine(
    item: OrderItem,
    expanded: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    actions: ProTradeActions,
) {
    val order = item.order
    val colors = TxTheme.colors
    // The whole column handles clicks, so taps on the expanded details also reach onClick and
    // onLongClick.
    Column(Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f fills the free width and pushes the placed/levels column to the end edge.
            Column(Modifier.weight(1f)) {
                SymbolSideLine(order.symbol, orderTypeLabel(order.side, order.type), order.side, TradeFormat.volume(order.volume))
                // Shows a dash when there is no market price, and also when formatting returns
                // null.
                val market = item.marketPrice?.let { TradeFormat.price(it, item.digits) ?: "—" } ?: "—"
                Text(
                    stringResource(R.string.trade_price_arrow, TradeFormat.price(order.price, item.digits), market),
                    style = TxType.numS,
                    color = colors.textTertiary,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    stringResource(R.string.trade_pro_placed),
                    style = TxType.labelM,
                    color = colors.textSecondary,
                )
                LevelsLine(order.stopLoss, order.takeProfit, item.digits)
            }
        }

        // Expanding or collapsing animates the detail block instead of jumping the row height.
        AnimatedVisibility(visible = expanded) {
            Column(
                Modifier.padding(start = TxSpace.gutter, end = TxSpace.gutter, bottom = TxSpace.s3),
            ) {
                DetailLine(stringResource(R.string.trade_pro_placed_time), TradeFormat.dateTime(order.createdAt))
                DetailLine(
                    stringResource(R.string.trade_pro_expires),
                    order.expiresAt?.let { TradeFormat.dateTime(it) } ?: stringResource(R.string.trade_pro_gtc),
                )
                DetailLine(stringResource(R.string.trade_pro_ticket), stringResource(R.string.trade_number, order.number.toString()))
                ActionStrip(orderActions(order.id, order.symbol, actions))
            }
        }

        // The divider is drawn under every row, inset from the start by the gutter.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}
