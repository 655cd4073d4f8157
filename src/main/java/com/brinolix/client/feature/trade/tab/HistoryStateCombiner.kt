/*
 * Builds the history screen's single state snapshot from the view model's book, the live account
 * and the instrument catalogue. All three lists are always sorted with the book's one sort setting
 * and tagged with display digits. Only the tab being shown supplies the loading, loading-more and
 * error fields. Totals come from the summary when it is present, and the symbol choices come from
 * the symbols the book has seen.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.data.LiveAccount
import com.brinolix.client.feature.trade.domain.HistoryBook
import com.brinolix.client.feature.trade.domain.HistoryTab

/** Folds the per-tab paginators + filters + digits into the one screen snapshot. */
internal fun combineHistoryState(
    b: HistoryViewModel.Book,
    live: LiveAccount?,
    catalogue: List<InstrumentListItemDto>,
): HistoryUiState {
    // associateBy keeps the last catalogue entry when two entries share a symbol.
    val bySymbol = catalogue.associateBy { it.symbol }
    // A symbol that is missing from the catalogue is shown with 5 decimal digits.
    fun digitsOf(symbol: String) = bySymbol[symbol]?.digits ?: 5

    // The shown tab's own paging slice — loading flags and error.
    val paged = when (b.tab) {
        // Because this when is an expression over the enum, it must cover every HistoryTab, so
        // adding a tab requires a branch here.
        HistoryTab.POSITIONS -> b.positions
        HistoryTab.ORDERS -> b.orders
        HistoryTab.DEALS -> b.deals
    }

    // When there is no live account, hasAccount is false and currency becomes the empty string.
    return HistoryUiState(
        hasAccount = live != null,
        currency = live?.account?.currency.orEmpty(),
        tab = b.tab,
        range = b.range,
        symbol = b.symbol,
        symbols = HistoryBook.filterSymbols(b.seen, b.symbol),
        sort = b.sort,
        positions = HistoryBook.sortPositions(b.positions.items, b.sort).map {
            // The logo URL is null when the symbol is not in the catalogue.
            ClosedItem(
                it,
                digits = digitsOf(it.symbol),
                logoUrl = bySymbol[it.symbol]?.logoUrl,
            )
        },
        balanceOps = b.balanceOps,
        // The end-of-list flag comes from the positions paginator.
        positionsEnd = b.positions.endReached,
        orders = HistoryBook.sortOrders(b.orders.items, b.sort).map {
            HistoryOrderItem(it, digits = digitsOf(it.symbol))
        },
        deals = HistoryBook.sortDeals(b.deals.items, b.sort).map {
            HistoryDealItem(it, digits = digitsOf(it.symbol))
        },
        totals = b.summary?.let(HistoryBook::totals),
        // The order cards stay hidden (null) until the first orders page has loaded.
        orderCounts = HistoryBook.orderCounts(b.orders.items, b.orders.total)
            .takeIf { b.orders.page > 0 },
        loading = paged.loading,
        loadingMore = paged.loadingMore,
        error = paged.error,
    )
}
