/*
 * Builds the two expandable row kinds of the trade history list, one for orders and one for deals.
 * Each row reads its model and the symbol's digit count from the item, works out header text, a
 * title, a time and a status string, and passes them with the expanded flag and click callback to
 * RowFrame. RowFrame's detail slot gets a DetailGrid of label/value pairs. Pairs for optional
 * fields are built only when the field is present, and listOfNotNull drops the rest. The caller
 * owns the expansion state and changes it through onClick.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.DealEntry
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.sideLabel
import com.brinolix.client.feature.trade.ui.orderTypeLabel

// Order and deal rows of the trade history and their expanded detail.

@Composable
private fun OrderRow(item: HistoryOrderItem, expanded: Boolean, onClick: () -> Unit) {
    val order = item.order
    // The side/type label is lowercased so it reads as a sub-label next to the symbol in the
    // header.
    val typeText = orderTypeLabel(order.side, order.type).lowercase()
    // Prefers the execution price and falls back to the requested price, so a filled order shows
    // where it actually traded.
    val at = order.fillPrice ?: order.price
    // A market order that has not filled has no meaningful price, so its title shows the status
    // text instead of "at <price>". A filled market order, or any other order type, shows the
    // price from the line above.
    val title = if (order.type == OrderType.MARKET && order.fillPrice == null) {
        statusLabel(order.status)
    } else {
        "${stringResource(R.string.trade_order_at)} ${TradeFormat.price(at, item.digits)}"
    }
    // Picks the most recent lifecycle time that exists: fill time, then cancel time, then creation
    // time. For example, a pending limit order with neither filled nor cancelled time shows when
    // it was created.
    val time = order.filledAt ?: order.cancelledAt ?: order.createdAt
    // The status string fills the status slot for every order, so an unfilled market order shows
    // it twice, as title and as status.
    RowFrame(
        header = {
            SymbolLine(order.symbol, typeText, order.side, TradeFormat.volume(order.volume))
        },
        title = title,
        time = TradeFormat.dateTime(time),
        status = statusLabel(order.status),
        color = TxTheme.colors.textSecondary,
        expanded = expanded,
        onClick = onClick,
        detail = {
            DetailGrid(
                listOfNotNull(
                    stringResource(R.string.trade_hist_order) to stringResource(R.string.trade_hist_ticket, order.number),
                    stringResource(R.string.trade_hist_state) to statusLabel(order.status),
                    stringResource(R.string.trade_hist_volume) to TradeFormat.volume(order.volume),
                    stringResource(R.string.trade_hist_price) to TradeFormat.price(order.price, item.digits),
                    stringResource(R.string.trade_hist_fill_price) to TradeFormat.price(order.fillPrice, item.digits),
                    stringResource(R.string.trade_hist_sl) to TradeFormat.price(order.stopLoss, item.digits),
                    stringResource(R.string.trade_hist_tp) to TradeFormat.price(order.takeProfit, item.digits),
                    stringResource(R.string.trade_hist_created) to TradeFormat.dateTime(order.createdAt),
                    stringResource(R.string.trade_hist_done) to TradeFormat.dateTime(order.filledAt ?: order.cancelledAt),
                    order.expiresAt?.let { stringResource(R.string.trade_hist_expires) to TradeFormat.dateTime(it) },
                    order.rejectReason?.let { stringResource(R.string.trade_hist_reject) to it },
                    stringResource(R.string.trade_hist_reason) to reasonLabel(order.reason),
                )
            )
        },
    )
}

/**
 * Renders one deal as a history row. Its header, result figure and colour depend on whether the
 * deal closed a position or opened one.
 */
@Composable
private fun DealRowView(item: HistoryDealItem, expanded: Boolean, onClick: () -> Unit) {
    val deal = item.deal
    // Only an OUT entry counts as closing; every other entry value is treated as an opening deal.
    val closing = deal.entry == DealEntry.OUT
    // The entry text is appended after the volume in the header, for example "0.10, <entry text>".
    val entry = stringResource(
        if (closing) R.string.trade_hist_deal_entry_out else R.string.trade_hist_deal_entry_in,
    )
    // A closing deal shows its profit. An opening deal shows its commission, since it has no
    // realised profit yet. Only closing rows colour the figure by profit; opening rows use the
    // secondary text colour.
    val result = if (closing) deal.profit else deal.commission
    RowFrame(
        header = {
            SymbolLine(
                symbol = deal.symbol,
                sideText = sideLabel(deal.side).lowercase(),
                side = deal.side,
                volume = "${TradeFormat.volume(deal.volume)}, $entry",
            )
        },
        title = "${stringResource(R.string.trade_order_at)} ${TradeFormat.price(deal.price, item.digits)}",
        time = TradeFormat.dateTime(deal.executedAt),
        status = plain(toDecimalOrZero(result)),
        color = if (closing) pnlColor(deal.profit) else TxTheme.colors.textSecondary,
        expanded = expanded,
        onClick = onClick,
        detail = {
            DetailGrid(
                listOfNotNull(
                    stringResource(R.string.trade_hist_deal) to stringResource(R.string.trade_hist_ticket, deal.number),
                    deal.positionNumber?.let { stringResource(R.string.trade_hist_position) to stringResource(R.string.trade_hist_ticket, it) },
                    stringResource(R.string.trade_hist_entry) to stringResource(
                        if (closing) R.string.trade_hist_entry_out else R.string.trade_hist_entry_in,
                    ),
                    stringResource(R.string.trade_hist_price) to TradeFormat.price(deal.price, item.digits),
                    stringResource(R.string.trade_hist_profit_short) to plain(toDecimalOrZero(deal.profit)),
                    stringResource(R.string.trade_hist_swap_short) to plain(toDecimalOrZero(deal.swap)),
                    stringResource(R.string.trade_hist_commission_short) to plain(toDecimalOrZero(deal.commission)),
                    stringResource(R.string.trade_hist_reason) to reasonLabel(deal.reason),
                )
            )
        },
    )
}
