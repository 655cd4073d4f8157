/*
 * Renders one open position in the pro trade list as a tappable row whose expanded state belongs
 * to the caller: PositionLine only reads `expanded` and reports taps and long presses through its
 * callbacks. Prices and levels are formatted with the item's digits, while profit, swap and
 * commission use the account currency passed in. The row's actions are built from the position's
 * id and symbol and routed to the shared ProTradeActions.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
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
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.sideLabel

// One expandable position row: a summary line with the price line, the profit and
// levels, and, when expanded, the detail lines and action strip.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PositionLine(
    item: PositionItem,
    currency: String,
    expanded: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    actions: ProTradeActions,
) {
    val position = item.position
    val colors = TxTheme.colors
    // The click handlers sit on the outer column, so taps and long presses anywhere in the row,
    // including the expanded details, reach the same callbacks.
    Column(
        modifier = Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the symbol and price column all the leftover width, which pushes the
            // profit column to the trailing edge at its natural width.
            Column(modifier = Modifier.weight(1f)) {
                SymbolSideLine(
                    position.symbol,
                    sideLabel(position.side),
                    position.side,
                    TradeFormat.volume(position.volume),
                )
                // Open and current prices both use item.digits, so both sides of the arrow show
                // the same precision.
                Text(
                    text = stringResource(
                        R.string.trade_price_arrow,
                        TradeFormat.price(position.openPrice, item.digits),
                        TradeFormat.price(position.currentPrice, item.digits),
                    ),
                    color = colors.textTertiary,
                    style = TxType.numS,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // The text color comes from pnlColor applied to the same profit value, so the
                // amount and its color always agree.
                Text(
                    text = plainSigned(position.profit, currency),
                    color = pnlColor(position.profit),
                    style = TxType.numM,
                )
                // Stop loss and take profit use the same digits as the prices on the left.
                LevelsLine(position.stopLoss, position.takeProfit, item.digits)
            }
        }
        // Details and row actions, shown only while expanded.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(
                    start = TxSpace.gutter,
                    end = TxSpace.gutter,
                    bottom = TxSpace.s3,
                ),
            ) {
                DetailLine(
                    stringResource(R.string.trade_pro_open_time),
                    TradeFormat.dateTime(position.openedAt),
                )
                DetailLine(
                    stringResource(R.string.trade_pro_swap),
                    TradeFormat.money(position.swap, currency),
                )
                DetailLine(
                    stringResource(R.string.trade_pro_commission),
                    TradeFormat.money(position.commission, currency),
                )
                // The ticket number is turned into a string before it is placed into the
                // trade_number format.
                DetailLine(
                    stringResource(R.string.trade_pro_ticket),
                    stringResource(R.string.trade_number, position.number.toString()),
                )
                // The actions are built per row from the id and symbol, so each strip acts on this
                // position only.
                ActionStrip(positionActions(position.id, position.symbol, actions))
            }
        }
        // The divider comes after the animated block, so it slides down with the details when the
        // row expands; its start inset matches the row gutter.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}
