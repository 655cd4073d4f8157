/*
 * Applies a paired tab and query to the view model by cancelling paging, clearing stale rows or
 * summary, then starting the first load.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.HistoryTab
import kotlinx.coroutines.flow.update

internal suspend fun HistoryViewModel.handleRequest(request: Pair<HistoryTab, HistoryViewModel.Query>?) {
    if (request == null) return
    val (tab, query) = request
    // This stops older pages from arriving under the new query.
    loadMoreJob?.cancel()
    // A new account empties the symbols seen across all tabs.
    if (seenAccount != query.accountId) {
        seenAccount = query.accountId
        _book.update { it.copy(seen = emptySet()) }
    }
    // Each tab resets only when its query changes.
    if (loaded[tab] != query) _book.update { reset(it, tab) }
    loaded[tab] = query
    if (summaryQuery != query) _book.update { it.copy(summary = null) }
    loadFirst(tab, query)
    // Positions get no summary.
    if (tab != HistoryTab.POSITIONS) loadSummary(query)
}
