/*
 * Builds the rows of a trade screen's lazy list from an account summary and a TradesUiState. The
 * account item always comes first. Then at most one loading or empty item follows, chosen from the
 * empty flag and trades.synced. After that come a positions section and an orders section, each
 * added only when its own list has entries. The actions, the scrolling lambda, the expanded set
 * and menuState reach every PositionRow and OrderRow unchanged, so all rows share one expanded set
 * and one menu holder.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.AccountSummaryDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.ListHeader

// Lazy list content of the trade screen: the account block, the loading or
// empty state, then the open positions and the pending orders.
private fun LazyListScope.tradeListContent(
    empty: Boolean,
    summary: AccountSummaryDto,
    trades: TradesUiState,
    currency: String,
    practiceTarget: String,
    actions: ProTradeActions,
    scrolling: () -> Boolean,
    closedExpanded: Set<String>,
    sortInHeader: Boolean,
    menuState: MutableState<String?>,
) {
    // The fixed key keeps the account block's identity across recompositions. hasPositions comes
    // from the positions list, not from the empty flag.
    item(key = "account", contentType = "account") {
        AccountBlock(summary, currency, hasPositions = trades.positions.isNotEmpty())
    }
    when {
        // Before the first sync, show a spinner rather than the empty state.
        empty && !trades.synced -> item(key = "loading") {
            // fillParentMaxSize sizes the box to the list's viewport, so the spinner centres in
            // the visible area rather than in a row that only wraps it.
            Box(Modifier.fillParentMaxSize()) {
                LoadingSpinner(
                    Modifier.align(Alignment.Center),
                    label = stringResource(R.string.trade_trades_loading),
                )
            }
        }
        // This branch is reached only when empty is true and trades.synced is true. When empty is
        // false, neither branch adds an item. The sections below test their own lists, not empty,
        // so they are added whatever this branch chose.
        empty -> item(key = "empty") {
            EmptyState(
                icon = Icons.Rounded.CandlestickChart,
                title = stringResource(R.string.trade_trades_empty_title),
                body = stringResource(R.string.trade_trades_empty_subtitle),
                links = listOf(
                    EmptyStateLink(
                        stringResource(R.string.trade_link_quotes),
                        actions.onShowQuotes,
                    ),
                    EmptyStateLink(
                        stringResource(R.string.trade_link_discover),
                        actions.onOpenDiscover,
                    ),
                ),
            )
        }
    }

    if (trades.positions.isNotEmpty()) {
        item(key = "positions-header", contentType = "header") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = TxSpace.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title all the leftover width, which pushes the sort and
                // close-all buttons to the end of the row.
                ListHeader(
                    text = stringResource(R.string.trade_positions_count, trades.positions.size),
                    modifier = Modifier.weight(1f),
                )
                // When sortInHeader is false, the header carries only the count and, when allowed,
                // close-all.
                if (sortInHeader) {
                    SortMenuButton(current = trades.sort, onSort = actions.onSort)
                }
                // With exactly one position the close-all button is hidden. With two or more it
                // appears.
                if (trades.positions.size >= 2) {
                    TxButton(
                        text = stringResource(R.string.trade_close_all),
                        onClick = actions.onCloseAll,
                        variant = TxButtonVariant.TEXT,
                    )
                }
            }
        }
        // Rows are keyed by position id, so each row keeps its state when a new sort reorders the
        // list. Compose lazy lists reject duplicate keys, so these ids must be unique.
        items(trades.positions, key = { it.position.id }, contentType = { "position" }) { item ->
            PositionRow(
                item = item,
                practiceTarget = practiceTarget,
                actions = actions,
                scrolling = scrolling,
                currency = currency,
                expanded = closedExpanded,
                menuState = menuState,
            )
        }
    }

    if (trades.orders.isNotEmpty()) {
        item(key = "orders-header", contentType = "header") {
            ListHeader(stringResource(R.string.trade_pending_orders_count, trades.orders.size))
        }
        // Order rows get the same closedExpanded set and menuState as position rows, so both kinds
        // of row share that state.
        items(trades.orders, key = { it.order.id }, contentType = { "order" }) { item ->
            OrderRow(
                item = item,
                actions = actions,
                scrolling = scrolling,
                expanded = closedExpanded,
                menuState = menuState,
            )
        }
    }

}
