/*
 * Renders the trade history tab as one lazy list: a summary header picked by tab, an optional
 * empty state linking to quotes, the tab's rows, and a trailing loading indicator. Scrolling near
 * the end asks the caller for another page through onLoadMore. Expanded row ids are held in one
 * saveable set, shared by the position, order and deal rows. millisOf turns an ISO instant string
 * into epoch milliseconds.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryTab
import java.time.Instant
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

@Composable
private fun HistoryList(
    state: HistoryUiState,
    onLoadMore: () -> Unit,
    onShowQuotes: () -> Unit,
) {
    val listState = rememberLazyListState()
    // True once the last visible item is within four items of the end of the list.
    val nearEnd by remember {
        derivedStateOf {
            // With 30 items and index 26 the last visible one, 26 >= 30 - 4 holds. When nothing is
            // laid out yet, the index falls back to 0.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 4
        }
    }
    // distinctUntilChanged plus filter fire onLoadMore only when nearEnd turns true, not on every
    // scroll frame. Keying on the tab restarts collection, so a new tab that is already near its
    // end requests a page at once.
    LaunchedEffect(listState, state.tab) {
        snapshotFlow { nearEnd }
            .distinctUntilChanged()
            .filter { it }
            .collect { onLoadMore() }
    }

    // rememberSaveable keeps expansion across configuration changes, and toggle adds or removes an
    // id from this set.
    var expanded by rememberSaveable { mutableStateOf(setOf<String>()) }
    val toggle: (String) -> Unit = { id ->
        expanded = if (id in expanded) expanded - id else expanded + id
    }

    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        // This item is always emitted, so the list holds at least one item even when the totals or
        // counts are null and it draws nothing.
        item(key = "summary") {
            when (state.tab) {
                HistoryTab.POSITIONS, HistoryTab.DEALS ->
                    state.totals?.let { TotalsBlock(it) }
                HistoryTab.ORDERS ->
                    state.orderCounts?.let { CountsBlock(it) }
            }
        }
        if (state.isEmpty) {
            item(key = "empty") {
                EmptyState(
                    icon = Icons.Rounded.History,
                    title = stringResource(R.string.trade_hist_empty),
                    subtitle = stringResource(R.string.trade_hist_empty_subtitle),
                    links = listOf(
                        EmptyStateLink(
                            stringResource(R.string.trade_link_quotes),
                            onShowQuotes,
                        ),
                    ),
                )
            }
        }
        // Keys taken from row, order and deal ids keep each item's identity stable as later pages
        // are appended.
        when (state.tab) {
            HistoryTab.POSITIONS -> items(
                items = historyRows(state),
                key = { row: HistoryRow -> row.key },
            ) { row ->
                HistoryRowContent(row, onToggle = toggle, expanded = expanded)
            }
            HistoryTab.ORDERS -> items(
                items = state.orders,
                key = { it.order.id },
            ) { entry ->
                HistoryOrderRow(entry, onToggle = toggle, expanded = expanded)
            }
            HistoryTab.DEALS -> items(
                items = state.deals,
                key = { it.deal.id },
            ) { entry ->
                HistoryDealRow(entry, onToggle = toggle, expanded = expanded)
            }
        }
        if (state.loadingMore) {
            item(key = "more") { HistoryLoadingMore() }
        }
    }
}

/**
 * A null or unparsable string yields 0L rather than throwing. Instant.parse needs a full ISO-8601
 * instant with a zone such as Z.
 */
private fun millisOf(iso: String?): Long =
    iso?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L
