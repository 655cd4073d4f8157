/*
 * Renders the pro trading tab as one lazy list: an account header, an optional sticky sort header,
 * then either an empty message or grouped positions and orders, and finally a strategies section.
 * A long-press on a row stores that row's id in saveable state, which opens an item menu sheet
 * whose entries come from the same actions object. Dismissing the sheet clears the id. Guided
 * practice state from a Hilt view model marks the row of the position being practised.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.model.AccountSummaryDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.tutorial.PracticeViewModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TradeList(
    state: TradeUiState,
    summary: AccountSummaryDto,
    actions: ProTradeActions,
    sortInHeader: Boolean,
) {
    val trades = state.trades
    val currency = state.currency
    val expanded = trades.expanded
    // Null means no menu is open; rememberSaveable keeps an open menu across configuration
    // changes.
    var menuItemId by rememberSaveable { mutableStateOf<String?>(null) }
    // The list counts as empty only when both lists are empty, so a single order with no positions
    // still shows the grouped rows.
    val empty = trades.positions.isEmpty() && trades.orders.isEmpty()
    val listState = rememberLazyListState()
    // Keyed on listState, this gives a stable lambda, so rows read isScrollInProgress when they
    // call it instead of receiving a changing boolean.
    val isScrolling = remember(listState) { { listState.isScrollInProgress } }

    // Guided practice: while a practice run is active, resolve its position by the given id,
    // falling back to the first position whose symbol matches (case-insensitive).
    val practiceViewModel = hiltViewModel<PracticeViewModel>()
    val practiceState by practiceViewModel.state.collectAsStateWithLifecycle()
    // This is null when there is no practice state or the run is not active; an explicit
    // positionId takes priority over the symbol match.
    val practicePositionId: String? = practiceState
        ?.takeIf { it.running }
        ?.let { running ->
            running.positionId
                ?: trades.positions
                    .firstOrNull { it.position.symbol.equals(running.symbol, ignoreCase = true) }
                    ?.position?.id
        }

    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        item(key = "account-header") { AccountHeader(summary, currency, divider = false) }
        if (sortInHeader) {
            // The sort control stays pinned while the rows scroll under it.
            stickyHeader(key = "sort-header") { SortHeader(trades.sortBy, actions.onSortChange) }
        }
        if (empty) {
            item(key = "empty") {
                Text(
                    text = stringResource(R.string.trade_pro_empty),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(16.dp),
                )
            }
        } else {
            positionGroups(
                positions = trades.positions,
                orders = trades.orders,
                symbolFilter = null,
                expanded = expanded,
                isScrolling = isScrolling,
                callbacks = RowCallbacks(
                    onToggle = { kind, id -> actions.onToggleGroup(kind, id, false) },
                    onLongPressPosition = if (actions.canTrade) { id -> menuItemId = id } else null,
                    onLongPressOrder = if (actions.canTrade) { id -> menuItemId = id } else null,
                    onEditPosition = actions.onEditPosition,
                    onEditOrder = actions.onEditOrder,
                    onSnapshotOrder = actions.onSnapshotOrder,
                    isGuidedPractice = { id -> practicePositionId == id },
                ),
            )
        }
        // The strategies item is always added last, whether or not there are trades.
        item(key = "strategies") { Strategies(actions.onOpenStrategy) }
    }

    // Item menu for the selected position or order.
    menuItemId?.let { id ->
        val closeTarget = trades.positions.firstOrNull { it.position.id == id }
        val order = trades.orders.firstOrNull { it.order.id == id }
        // Positions are checked first, so an id that matched both a position and an order would
        // open the position menu. If the id matches neither, for example after the item leaves the
        // lists, nothing is shown while menuItemId stays set.
        if (closeTarget != null) {
            ItemMenuSheet(
                title = stringResource(
                    R.string.trade_pro_position_title,
                    closeTarget.position.symbol,
                    closeTarget.position.number.toString(),
                ),
                onDismiss = { menuItemId = null },
                entries = positionActions(closeTarget.position.id, closeTarget.position.symbol, actions),
            )
        } else if (order != null) {
            ItemMenuSheet(
                title = stringResource(R.string.trade_pro_order_title, order.order.symbol, order.order.number.toString()),
                onDismiss = { menuItemId = null },
                entries = orderActions(order.order.id, order.order.symbol, actions),
            )
        }
    }

}
