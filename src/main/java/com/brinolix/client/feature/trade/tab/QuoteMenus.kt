/*
 * Builds the long-press bottom sheet for one quote row, plus the icon-and-label row used for its
 * entries. QuoteRowMenuSheet reads the instrument symbol and the row's pro quote state. It shows a
 * title, a notice when the market is closed, a sell/buy pair of price buttons and five menu
 * entries. Every entry goes through one shared wrapper that dismisses the sheet and then calls the
 * matching QuoteMenuActions callback with the symbol, so callbacks never have to close the sheet
 * themselves. MenuItem holds no state and only forwards its click.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.AddCircleOutline
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.NotificationAdd
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.component.PriceButton
import com.brinolix.client.core.designsystem.component.TradeSide
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.marketOpensText
import com.brinolix.client.feature.trade.ui.rememberNow

/**
 * Long-press menu sheet for a single Pro quote row, in this order:
 *
 *   symbol + description sub-line · closed-market line · [SELL | BUY] · New order · Chart ·
 *   Instrument info · Price alert · Add to list
 */
@Composable
internal fun QuoteRowMenuSheet(
    item: QuoteItem,
    actions: QuoteMenuActions,
    onDismiss: () -> Unit,
) {
    // The symbol is the only argument passed to every action callback below, so all entries act on
    // the same instrument.
    val symbol = item.instrument.symbol
    // The pro row supplies the bid and ask, their digits, and the marketOpen and tradeBusy flags
    // that drive the price buttons and the closed-market notice.
    val row = item.pro
    val colors = TxTheme.colors

    // Close the sheet first, then fire the action.
    val act = remember(onDismiss) { { block: () -> Unit -> onDismiss(); block() } }

    // Dismissing by swipe or scrim calls onDismiss directly, without running any action.
    TxBottomSheet(
        onDismiss = onDismiss,
    ) {
        // The title combines symbol and description and is capped at two lines, so a long
        // description ends in an ellipsis instead of pushing the buttons down.
        Text(
            text = stringResource(R.string.trade_pro_menu_title, symbol, item.instrument.description),
            color = colors.textSecondary,
            style = TxType.bodyM,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // This block is only composed while the market is closed. When the market opens, the line
        // disappears and the now value stops being read.
        if (!row.marketOpen) {
            // Time until the market opens again, measured against the current time.
            val now = rememberNow()
            Text(
                text = marketOpensText(item.nextOpenAt, now),
                color = colors.warning,
                style = TxType.bodyS,
                modifier = Modifier.padding(top = TxSpace.s2),
            )
        }

        // Bid/Ask action row; the buttons know whether the market is open and are disabled
        // while a trade is in flight for this symbol (`tradeBusy`).
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s4),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // Sell is priced from the bid. Both buttons get the same digits, marketOpen and
            // tradeBusy values, so they are always enabled or disabled together.
            PriceButton(
                side = TradeSide.SELL,
                price = row.bid,
                digits = row.digits,
                onClick = remember(act, actions, symbol) { { act { actions.onSell(symbol) } } },
                modifier = Modifier.weight(1f),
                marketOpen = row.marketOpen,
                enabled = !row.tradeBusy,
            )
            // Buy is priced from the ask, and otherwise mirrors the sell button.
            PriceButton(
                side = TradeSide.BUY,
                price = row.ask,
                digits = row.digits,
                onClick = remember(act, actions, symbol) { { act { actions.onBuy(symbol) } } },
                modifier = Modifier.weight(1f),
                marketOpen = row.marketOpen,
                enabled = !row.tradeBusy,
            )
        }

        // The divider separates the trade buttons from the navigation-style entries under it.
        HorizontalDivider(color = colors.stroke1)

        // Each onClick is remembered against act, actions and symbol, so it is rebuilt only when
        // one of those changes. Otherwise a new lambda would be passed on every recomposition.
        MenuItem(
            icon = Icons.Rounded.AddCircleOutline,
            label = stringResource(R.string.trade_pro_new_order),
            onClick = remember(act, actions, symbol) { { act { actions.onNewOrder(symbol) } } },
        )
        MenuItem(
            icon = Icons.Rounded.CandlestickChart,
            label = stringResource(R.string.trade_pro_chart),
            onClick = remember(act, actions, symbol) { { act { actions.onChart(symbol) } } },
        )
        MenuItem(
            icon = Icons.Outlined.Info,
            label = stringResource(R.string.trade_pro_instrument_info),
            onClick = remember(act, actions, symbol) { { act { actions.onInstrumentInfo(symbol) } } },
        )
        MenuItem(
            icon = Icons.Rounded.NotificationAdd,
            label = stringResource(R.string.trade_pro_price_alert),
            onClick = remember(act, actions, symbol) { { act { actions.onPriceAlert(symbol) } } },
        )
        // The icon and label flip with item.favorite. A favorite shows the outline star with the
        // remove text, and a non-favorite shows the filled star with the add text. Both cases call
        // the same toggle callback.
        MenuItem(
            icon = if (item.favorite) Icons.Rounded.StarOutline else Icons.Rounded.Star,
            label = stringResource(
                if (item.favorite) R.string.trade_pro_remove_from_list else R.string.trade_pro_add_to_list,
            ),
            onClick = remember(act, actions, symbol) { { act { actions.onToggleFavorite(symbol) } } },
        )
    }
}

/**
 * A full-width clickable row with an icon and a label. The whole row, not just the text, is the
 * touch target.
 */
@Composable
internal fun MenuItem(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    // The 52dp minimum height keeps every entry the same height even when the label is short, and
    // Role.Button announces the row as a button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickable(role = Role.Button, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The content description is null because the label next to the icon already names the
        // entry, so the icon is treated as decoration.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = TxTheme.colors.textSecondary,
        )
        // The start padding is the only gap between icon and label, since the row uses
        // Arrangement.Start without spacing.
        Text(
            text = label,
            color = TxTheme.colors.textPrimary,
            style = TxType.bodyL,
            modifier = Modifier.padding(start = TxSpace.s5),
        )
    }
}
