/*
 * Keeps the trade history screen's filters and paged lists of closed positions, order history and
 * deals in one immutable Book held in a MutableStateFlow, and changes it only through update. A
 * collector started in init turns account, filter and balance changes into a first-page request
 * for the shown tab, plus a separate summary request on the order and deal tabs. loadMore appends
 * later pages to the same Book, and withSeen gathers the symbols of everything loaded. Each tab
 * remembers the Query its first page was loaded for, so a list is only cleared when that query
 * really changes. Nothing loads until onShown sets the active flag.
 */
package com.brinolix.client.feature.trade.tab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.model.BalanceOperationDto
import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.HistorySummaryDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistorySort
import com.brinolix.client.feature.trade.domain.HistoryTab

import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.WeekFields
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The history tab. It owns ONE object — the [Book]: the selected period, symbol filter and sort,
 * plus an accumulator per history kind.
 *
 * **Pagination = accumulation**: each page is APPENDED to the list, `loadMore` does not replace.
 * The symbols of every loaded page are merged into [Book.seen]; if nothing new has appeared,
 * the snapshot is not copied.
 */
@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val accounts: TradeAccountRepository,
    private val trading: TradingRepository,
    instruments: InstrumentRepository,
) : ViewModel() {

    /** The tab's whole state: filters plus one accumulating list per history kind. */
    internal data class Book(
        val tab: HistoryTab,
        val range: HistoryRange,
        val symbol: String? = null,
        val sort: HistorySort = HistorySort.TIME,
        val positions: Paged<PositionDto> = Paged(),
        val orders: Paged<OrderDto> = Paged(),
        val deals: Paged<DealDto> = Paged(),
        val summary: HistorySummaryDto? = null,
        val balanceOps: List<BalanceOperationDto> = emptyList(),
        /** The symbols of all loaded pages of every history kind. */
        val seen: Set<String> = emptySet(),
    )

    /**
     * Read once, from the locale at construction, and declared before _book because property
     * initializers run in order and _book's initial range needs it.
     */
    private val firstDayOfWeek: DayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek

    /**
     * Starts on the positions tab with today's preset range, computed in the system zone.
     */
    internal val _book = MutableStateFlow(Book(HistoryTab.POSITIONS, HistoryRange.preset(HistoryPreset.TODAY, LocalDate.now(zone), firstDayOfWeek)))

    /**
     * Stays false until onShown, so the collector in init ignores every change until then.
     */
    private val _active = MutableStateFlow(false)

    /** Per tab, the query whose first page was requested last. */
    internal val loaded = HashMap<HistoryTab, Query>()
    /**
     * The account the loaded map was last filled for; a different account clears that map.
     */
    internal var seenAccount: String? = null
    /**
     * Kept so a second loadMore can see that the first is still active and return.
     */
    internal var loadMoreJob: Job? = null

    /** The query the current summary belongs to. */
    internal var summaryQuery: Query? = null

    /** Account and filters a history request is made for. */
    internal data class Query(val accountId: String, val range: HistoryRange, val symbol: String?)

    /** The book, the live account and the catalogue folded into one screen snapshot. */
    val state: StateFlow<HistoryUiState> = combine(
        _book,
        accounts.live,
        instruments.observe(),
        ::combineHistoryState,
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), HistoryUiState(range = _book.value.range))

    /**
     * Sits below loaded and seenAccount on purpose, since init blocks run in declaration order
     * with the property initializers and this one reads them.
     */
    init {
        // Reloads the shown tab once it is visible and whenever the account, the filters or the balance change.
        viewModelScope.launch {
            // Only a change in balance triggers a reload, not other changes to the live account
            // object.
            val balance = BalanceFlow(accounts.live).distinctUntilChanged()
            val filters = BookTripleFlow(_book).distinctUntilChanged()
            // Emits null while hidden or with no account; collectLatest then returns at once but
            // still cancels any load still running for the previous request.
            combine(_active, accounts.activeAccountId, filters, balance, ::pairQuery)
                .collectLatest { handleRequest(it) }
        }
    }

    /**
     * A getter, so every range conversion uses the zone in force at that moment.
     */
    private val zone: ZoneId
        get() = ZoneId.systemDefault()

    /**
     * Nothing in this class sets the flag back to false.
     */
    fun onShown() { _active.value = true }

    /**
     * Each select call only edits the Book; the loading itself is done by the collector in init.
     */
    fun selectTab(tab: HistoryTab) = _book.update { it.copy(tab = tab) }

    fun selectSort(sort: HistorySort) = _book.update { it.copy(sort = sort) }

    fun selectSymbol(symbol: String?) = _book.update { it.copy(symbol = symbol) }

    fun selectPreset(preset: HistoryPreset) = _book.update {
        it.copy(range = HistoryRange.preset(preset, LocalDate.now(zone), firstDayOfWeek))
    }

    fun selectCustom(start: LocalDate, end: LocalDate) = _book.update {
        it.copy(range = HistoryRange.custom(start, end, LocalDate.now(zone)))
    }

    /** The range a preset would select today, without applying it. */
    fun previewRange(preset: HistoryPreset): HistoryRange =
        HistoryRange.preset(preset, LocalDate.now(zone), firstDayOfWeek)

    /**
     * Runs in viewModelScope, outside the collectLatest in init; a later change of account or
     * filters cancels it.
     */
    fun retry() {
        val accountId = accounts.activeAccountId.value ?: return
        val book = _book.value
        val query = Query(accountId, book.range, book.symbol)
        viewModelScope.launch {
            val load = launch { loadFirst(book.tab, query); if (book.tab != HistoryTab.POSITIONS) loadSummary(query) }
            val watch = launch {
                combine(_book, accounts.activeAccountId) { b, a -> Query(a ?: "", b.range, b.symbol) }.first { it != query }
                load.cancel()
            }
            load.join()
            watch.cancel()
        }
    }

    /**
     * The following page of the current tab. Does not replace — appends to the items already loaded.
     * Does nothing while a load is underway, at the end, before the first page, or while a previous
     * `loadMore` is still running.
     */
    fun loadMore() {
        // Query, tab and page number are all taken from one snapshot of the Book, taken right
        // here.
        val accountId = accounts.activeAccountId.value ?: return
        val book = _book.value
        val paged = pagedOf(book, book.tab)
        // page == 0 means no first page has been loaded yet, for example right after reset.
        if (paged.loading || paged.loadingMore || paged.endReached || paged.page == 0) return
        // a previous loadMore is still running
        if (loadMoreJob?.isActive == true) return

        val query = Query(accountId, book.range, book.symbol)
        val tab = book.tab
        loadMoreJob = viewModelScope.launch {
            // The flag is set inside the coroutine; the isActive check above covers the gap before
            // this runs.
            _book.update { it.set(tab) { copy(loadingMore = true) } }
            val pageNumber = paged.page + 1
            when (val result = fetch(tab, query, pageNumber, PAGE_SIZE)) {
                is ApiResult.Success -> _book.update { cur ->
                    val accAfter = withSeen(cur, result.data.items)
                    accAfter.set(tab) {
                        val merged = items + result.data.items
                        // An item that moved across a page boundary can come twice; with ids a, b
                        // on page 1 and b, c on page 2 the list becomes a, b, c.
                        val distinct = merged.distinctBy { idOf(it) }
                        copy(
                            items = distinct,
                            total = result.data.total,
                            page = pageNumber,
                            loadingMore = false,
                            error = null,
                            // Everything is loaded once the list reaches the server's total.
                            endReached = distinct.size >= result.data.total,
                        )
                    }
                }
                is ApiResult.Failure -> _book.update {
                    // Items already loaded stay; only the flag and the error change.
                    it.set(tab) { copy(loadingMore = false, error = TradeError.of(result)) }
                }
            }
        }
    }

    /** Loads the first page of [tab], replacing what the tab held; a failure is kept as the tab's error. */
    internal suspend fun loadFirst(tab: HistoryTab, query: Query) {
        // Clears the tab's previous error before the request starts.
        _book.update { it.set(tab) { copy(loading = true, error = null) } }
        when (val result = fetch(tab, query, page = 1, size = PAGE_SIZE)) {
            is ApiResult.Success -> _book.update {
                // Only the positions request carries a summary.
                val summary = result.data.summary
                // Other tabs' Fetched always has a null summary, so only a positions response
                // takes this branch, and recording summaryQuery lets loadSummary skip the same
                // query later.
                val filled = if (summary != null) {
                    summaryQuery = query
                    it.copy(summary = summary, balanceOps = result.data.balanceOps)
                } else it
                // The tab's old Paged is replaced outright, dropping any later pages that loadMore
                // had added.
                withSeen(filled, result.data.items).set(tab) {
                    Paged(
                        items = result.data.items,
                        total = result.data.total,
                        page = 1,
                        // All items already received -> there is no following page
                        endReached = result.data.items.size >= result.data.total,
                    )
                }
            }
            is ApiResult.Failure -> _book.update {
                it.set(tab) { copy(loading = false, error = TradeError.of(result)) }
            }
        }
    }

    /**
     * Takes the summary from a one-item page of positions (it does not depend on pagination).
     * A failure leaves the history as it is.
     */
    internal suspend fun loadSummary(query: Query) {
        // Already loaded for the same query.
        if (summaryQuery == query && _book.value.summary != null) return
        // The range is converted to instants at the day boundaries of the current zone, the same
        // way fetch does.
        val from: Instant = query.range.from(zone)
        val to: Instant = query.range.to(zone)
        // Page 1 of size 1: the single item is ignored and only the summary is used.
        when (val result = trading.closedPositions(query.accountId, from, to, 1, 1, query.symbol)) {
            is ApiResult.Success -> {
                summaryQuery = query
                _book.update { it.copy(summary = result.data.summary) }
            }
            is ApiResult.Failure -> Unit
        }
    }

    /** Takes one page of the tab's history for the request. */
    private suspend fun fetch(tab: HistoryTab, query: Query, page: Int, size: Int): ApiResult<Fetched> {
        val from = query.range.from(zone)
        val to = query.range.to(zone)
        // Each repository response is turned into Fetched so loadFirst and loadMore handle all
        // three kinds the same way.
        return when (tab) {
            HistoryTab.POSITIONS -> trading.closedPositions(query.accountId, from, to, page, size, query.symbol)
                .map { Fetched(it.items, it.total, it.summary, it.balanceOperations) }
            HistoryTab.ORDERS -> trading.orderHistory(query.accountId, from, to, page, size, query.symbol)
                .map { Fetched(it.items, it.total) }
            HistoryTab.DEALS -> trading.deals(query.accountId, from, to, page, size, query.symbol)
                .map { Fetched(it.items, it.total) }
        }
    }

    /**
     * A Failure passes through unchanged, so TradeError.of gets the original result.
     */
    private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Failure -> this
    }

    /** One page of any history kind. */
    private class Fetched(
        val items: List<Any>,
        val total: Int,
        val summary: HistorySummaryDto? = null,
        val balanceOps: List<BalanceOperationDto> = emptyList(),
    )

    /** Adds the symbols of [items] to [Book.seen]; keeps [state] itself when nothing is new. */
    private fun withSeen(state: Book, items: List<Any>): Book {
        /**
         * Items of any other type give null and are skipped.
         */
        val symbols = items.mapNotNull { symbolOf(it) }
        /**
         * Example: seen {EURUSD} with symbols [EURUSD, EURUSD] returns state itself; adding GBPUSD
         * gives {EURUSD, GBPUSD}.
         */
        return if (state.seen.containsAll(symbols)) state else state.copy(seen = state.seen + symbols)
    }

    /**
     * Puts a new empty Paged in place of the tab's list, which makes loadMore return early until
     * loadFirst fills it.
     */
    internal fun reset(state: Book, tab: HistoryTab): Book = state.set(tab) { Paged() }

    /**
     * Read-only access; the star projection is enough for reading flags and page.
     */
    private fun pagedOf(state: Book, tab: HistoryTab): Paged<*> = when (tab) {
        HistoryTab.POSITIONS -> state.positions
        HistoryTab.ORDERS -> state.orders
        HistoryTab.DEALS -> state.deals
    }

    /**
     * The casts are unchecked because of generic erasure; each list only ever receives items that
     * fetch returned for that same tab.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Book.set(tab: HistoryTab, transform: Paged<Any>.() -> Paged<Any>): Book = when (tab) {
        HistoryTab.POSITIONS -> copy(positions = transform(positions as Paged<Any>) as Paged<PositionDto>)
        HistoryTab.ORDERS -> copy(orders = transform(orders as Paged<Any>) as Paged<OrderDto>)
        HistoryTab.DEALS -> copy(deals = transform(deals as Paged<Any>) as Paged<DealDto>)
    }

    /**
     * Used only to drop duplicates when pages are merged; any other type falls back to its
     * toString.
     */
    private fun idOf(item: Any): String = when (item) {
        is PositionDto -> item.id
        is OrderDto -> item.id
        is DealDto -> item.id
        else -> item.toString()
    }

    /**
     * The source of the symbols that withSeen collects into Book.seen.
     */
    private fun symbolOf(item: Any): String? = when (item) {
        is PositionDto -> item.symbol
        is OrderDto -> item.symbol
        is DealDto -> item.symbol
        else -> null
    }

    /**
     * PAGE_SIZE sets the size of every page request except the one-item summary call;
     * STOP_TIMEOUT_MS keeps state's upstream alive that long after the last subscriber leaves.
     */
    private companion object {
        const val PAGE_SIZE = 20
        const val DEFAULT_DIGITS = 5
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
