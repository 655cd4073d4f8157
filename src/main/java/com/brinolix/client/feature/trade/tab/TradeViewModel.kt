/*
 * Builds the Trade tab's single screen state and runs its user actions. Account, market and view
 * inputs are each merged into one part, and `buildState` composes the three parts on every
 * emission. Selection inputs such as the tab, chip, search, sub-tab and expanded rows live in the
 * saved-state handle. Busy guards, the page and the subscription window are plain
 * `MutableStateFlow`s. Actions write to these sources and the combined flows recompute from them.
 * The quote subscription follows a window of the visible list, or the held symbols when the quotes
 * segment is not shown. One-shot results go out through a buffered channel.
 */
package com.brinolix.client.feature.trade.tab

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.designsystem.component.QuoteRowData
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.data.CreateAccountOutcome
import com.brinolix.client.feature.trade.data.FavoritesRepository
import com.brinolix.client.feature.trade.data.LiveAccount
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.ConfirmContext
import com.brinolix.client.feature.trade.domain.ConfirmPolicy
import com.brinolix.client.feature.trade.domain.Confirmation
import com.brinolix.client.feature.trade.domain.ExpandedRows
import com.brinolix.client.feature.trade.domain.InstrumentSearch
import com.brinolix.client.feature.trade.domain.OpenTradesSort
import com.brinolix.client.feature.trade.domain.OpenTradesSorting
import com.brinolix.client.feature.trade.domain.OwnTradeSize
import com.brinolix.client.feature.trade.domain.ProQuoteFormat
import com.brinolix.client.feature.trade.domain.QuoteListFilter
import com.brinolix.client.feature.trade.domain.QuoteSegment
import com.brinolix.client.feature.trade.domain.QuoteTab
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import com.brinolix.client.feature.trade.domain.TickTracker
import com.brinolix.client.feature.trade.domain.TradeAction
import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.order.TradeSource
import com.brinolix.client.feature.trade.order.TradeTapHandler
import com.brinolix.client.feature.trade.order.toEvent
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The Trade tab's state & actions.
 */
@HiltViewModel
class TradeViewModel @Inject constructor(
    internal val savedStateHandle: SavedStateHandle,
    private val instruments: InstrumentRepository,
    private val quotes: QuoteRepository,
    internal val accounts: TradeAccountRepository,
    private val favorites: FavoritesRepository,
    private val marketData: MarketDataRepository,
    private val settings: TradingSettingsRepository,
    private val tapHandler: TradeTapHandler,
    private val trading: TradingRepository,
    private val sessionRepository: SessionRepository,
    private val preferences: TradePreferencesStore,
) : ViewModel() {

    /** Which segment is shown. Seeded by the host from the nav route ([usePage]). */
    private val page = MutableStateFlow(TradePage.PRO_QUOTES)
    /**
     * Changing between pages that share a segment emits nothing, so segment-keyed flows like
     * `quoteSymbols` and `portfolioSymbols` do not recompute.
     */
    private val segment = page.toTradeSegmentFlow().distinctUntilChanged()

    // Quick Quotes selection state, kept in the saved state handle so it survives navigation and
    // process death; the window offset is transient.
    /** The active quote tab, restored across navigation by its stable key. */
    private val tabKey = savedStateHandle.getStateFlow(KEY_TAB, QuoteTab.Popular.key)

    /** The selected chip, or null for "All" / not applicable. */
    private val chip = savedStateHandle.getStateFlow<String?>(KEY_CHIP, null)

    /** The open search query, or null when the search field is closed. */
    private val searchQuery = savedStateHandle.getStateFlow<String?>(KEY_SEARCH, null)

    /** The active sub-tab — MY_LIST (default) or ALL_MARKETS, restored across tab switches. */
    private val quoteSegment = savedStateHandle
        .getStateFlow(KEY_QUOTE_SEGMENT, "MY_LIST")
        .map { QuoteSegment.of(it) }
        .distinctUntilChanged()

    /**
     * Requests to focus the All Markets search field, as a counter rather than a boolean so that two
     * consecutive requests are two distinct values.
     */
    private val searchFocus = MutableStateFlow(0)

    /** Rows expanded in the open-trades section, restored across navigation. */
    private val expandedIds = savedStateHandle
        .getStateFlow<List<String>>(KEY_EXPANDED, emptyList())
        .map { it.toSet() }
        .distinctUntilChanged()

    /** Whether the catalog / quotes have loaded. */
    private val catalogStatus = MutableStateFlow(CatalogStatus.LOADING)

    /** In-flight guards so a double-tap doesn't request two demo accounts or two top-ups. */
    private val creating = MutableStateFlow<AccountType?>(null)
    /**
     * Both guards are checked before `launch` and set inside it. `viewModelScope` dispatches on
     * `Dispatchers.Main.immediate`, so the flag is already set before the call returns and a
     * second tap sees it.
     */
    private val toppingUp = MutableStateFlow(false)

    /** Per-item lock for swipe-to-close / swipe-to-cancel, keyed by trade id. */
    private val inFlight = HashSet<String>()

    /** One-shot outcomes (navigation + toast messages). */
    internal val _events = kotlinx.coroutines.channels.Channel<TradeEvent>(kotlinx.coroutines.channels.Channel.BUFFERED)

    /** One-shot navigation / message outcomes — see [TradeEvent] for the full set. */
    val events: Flow<TradeEvent> = _events.receiveAsFlow()

    /** Reference catalog from the server. */
    private val catalogue = instruments.observe()

    /** Symbols whose market is currently open. */
    private val openSymbols = quotes.quotes
        .map { map -> map.filterValues { it.marketOpen }.keys }
        .distinctUntilChanged()

    /** What the list selectors need — search keystrokes don't reach here. */
    private val selection = combine(tabKey, chip, page, quoteSegment) { tabKey, chip, page, quoteSegment ->
        Selection(tabKey, chip, page, quoteSegment)
    }

    /** The selector + favorites merge — keystrokes don't recompute it. */
    private val listing = combine(catalogue, selection, favorites.favorites, openSymbols) { all, s, favs, open ->
        val tabs = QuoteListFilter.tabs(all)
        // A saved tab key that the current catalogue no longer yields falls back to Popular.
        val tab = tabs.firstOrNull { it.key == s.tabKey } ?: QuoteTab.Popular
        val chips = QuoteListFilter.chipValues(all, tab)
        // A saved chip that is not among the active tab's chips becomes null, which shows All.
        // Switching tabs also clears it in `selectTab`.
        val chip = s.chip?.takeIf { it in chips }
        val myList = s.quoteSegment == QuoteSegment.MY_LIST
        // My List with no favorites shows a default list in its place, and the flag travels to the
        // UI as `showingDefaultList`.
        val defaultList = myList && favs.isEmpty()
        val instruments = when {
            // The default list is the Popular tab with no chip, filtered against the currently
            // open symbols.
            defaultList -> QuoteListFilter.apply(all, QuoteTab.Popular, null, favs) { it in open }
            // A non-empty My List shows the favorites in their saved order, ignoring tab and chip.
            myList -> QuoteListFilter.apply(all, QuoteTab.Favorites, null, favs) { it in open }
            else -> QuoteListFilter.apply(all, tab, chip, favs) { it in open }
        }
        // The listing does not depend on the search query, so typing never rebuilds it.
        Listing(
            catalogue = all,
            tabs = tabs,
            tab = tab,
            chips = chips,
            chip = chip,
            instruments = instruments,
            favorites = favs.toSet(),
            defaultList = defaultList,
        )
    }

    /** Global-catalog matches — recomputed on query/segment/catalogue change, not on quote ticks. */
    private val searchMatches = combine(catalogue, searchQuery, page, quoteSegment) { i, q, page, seg ->
        if (q.isNullOrBlank() || page != TradePage.PRO_QUOTES || seg != QuoteSegment.ALL_MARKETS) {
            // Null means "no search in effect", which is different from an empty list meaning
            // "searched, no matches". `quoteSymbols` uses the null to fall back to the listing.
            null
        } else {
            // This step only runs with a non-blank query on the quotes segment's All Markets
            // sub-tab.
            InstrumentSearch.search(i, q)
        }
    }

    /** First row of the subscribed window, stepped by [WINDOW_STEP]. */
    private val windowStart = MutableStateFlow(0)

    /** The quote-list symbols to keep subscribed: a window of the visible list or search results. */
    private val quoteSymbols = combine(segment, listing, searchMatches, windowStart) { segment, listing, matches, start ->
        if (segment != TradeSegment.QUOTES) {
            // Off the quotes segment no list symbol is followed. Otherwise the window is up to 150
            // rows starting at `windowStart`, taken from the search matches when present. For
            // example, a start of 40 follows rows 40 to 189.
            emptySet()
        } else {
            (matches ?: listing.instruments).drop(start).take(LIST_SUBSCRIPTIONS).map { it.symbol }.toSet()
        }
    }.distinctUntilChanged()

    /** The symbols of the live account's trades, followed outside the quote list. */
    private val portfolioSymbols = segment.combine(accounts.live) { s, live ->
        if (s != TradeSegment.QUOTES && live != null) {
            (live.positions.map { it.symbol } + live.orders.map { it.symbol }).toSet()
        } else emptySet()
    }.distinctUntilChanged()

    /** Keeps the quote subscription following both symbol sets. */
    private val subscription = quotes.follow(combine(quoteSymbols, portfolioSymbols) { list, held -> list + held })
        .map { }
        .onStart { emit(Unit) }
        .distinctUntilChanged()

    /** Per-symbol bid/ask tick directions, pruned to symbols still shown. */
    private val ticks = TickTracker()

    /** The screen-level facts a rebuild needs beyond the account and market parts. */
    private val viewPart = combine(
        segment,
        catalogStatus, searchQuery, preferences.quoteViewMode,
        combine(preferences.openTradesSort, page, quoteSegment, searchFocus, expandedIds) { s, p, q, f, exp ->
            ViewExtras(s, p, q, f, exp)
        },
    ) { seg, cat, query, mode, extras ->
        ViewPart(seg, cat, query, mode, extras.sort, extras.page, extras)
    }

    /**
     * The busy flags and one-tap settings are pre-combined into `Busy` so that the outer `combine`
     * stays within five flows.
     */
    private val accountPart = combine(
        sessionRepository.isSignedIn, accounts.status, accounts.accounts, accounts.live,
        combine(creating, toppingUp, settings.preferences, tapHandler.busySymbols) { creating, toppingUp, pref, busy ->
            Busy(creating, toppingUp, pref.oneTapTrading, pref.ownTradeSize, busy)
        },
    ) { signedIn, status, accounts, live, busyState ->
        AccountPart(signedIn, status, accounts, live, busyState)
    }

    /**
     * `subscription` is collected here only to keep the quote follow running while `state` is
     * observed, and its value is ignored. Because it emits Unit on start, `combine` is not held
     * back waiting for a first value from it.
     */
    private val marketPart = combine(listing, searchMatches, quotes.quotes, subscription) { listing, matches, quotes, _ ->
        MarketPart(listing, matches, quotes)
    }

    /** The screen state, derived from the three parts. */
    val state: StateFlow<TradeUiState> = combine(accountPart, marketPart, viewPart, ::buildState)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), TradeUiState())

    /**
     * The catalogue refresh starts first. The notification link is then read and removed before
     * anything else can read the saved state.
     */
    init {
        refreshCatalog()
        consumeNotificationLink()
        viewModelScope.launch {
            // This watches for the flag for the view model's whole life, so any later true value
            // also switches to All Markets. The search field is not focused in that case.
            savedStateHandle.getStateFlow("quotes_show_all_markets", false)
                .collect { showAll ->
                    if (showAll) showAllMarkets(focusSearch = false)
                }
        }
    }

    /** Opens the position / order / account a notification pointed at, once the account is live. */
    private fun consumeNotificationLink() {
        // `remove` both reads and clears each id, so a restored handle cannot replay the same
        // link.
        val positionId = savedStateHandle.remove<String>("positionId")
        val orderId = savedStateHandle.remove<String>("orderId")
        val accountId = savedStateHandle.remove<String>("accountId")
        // With no link ids at all nothing is launched.
        if (positionId == null && orderId == null && accountId == null) return
        viewModelScope.launch {
            if (accountId != null) {
                // The linked account is selected before waiting, because `live` can only match it
                // after the selection.
                accounts.select(accountId)
                // Waits up to `LINK_SYNC_TIMEOUT_MS` (15 s) for a synced live account with that
                // id. On timeout the null result is ignored and the event is still sent.
                withTimeoutOrNull(LINK_SYNC_TIMEOUT_MS) {
                    accounts.live.first { it != null && it.account.id == accountId && it.synced }
                }
            }
            when {
                // A position id takes precedence over an order id. A link carrying only an account
                // id selects the account and sends no event.
                positionId != null -> _events.send(TradeEvent.OpenPosition(positionId))
                orderId != null -> _events.send(TradeEvent.OpenOrder(orderId))
            }
        }
    }

    /**
     * The UI calls this again to retry. The shown status may still differ from `catalogStatus`,
     * because `buildState` overrides it.
     */
    fun refreshCatalog() {
        viewModelScope.launch {
            catalogStatus.value = CatalogStatus.LOADING
            // The catalogue refresh and the quote load run one after the other. The status is
            // READY only if both return Success, and any failure gives FAILED.
            val catalogResult = instruments.refresh()
            val quotesResult = quotes.ensureLoaded()
            catalogStatus.value = if (catalogResult is ApiResult.Success && quotesResult is ApiResult.Success) {
                CatalogStatus.READY
            } else CatalogStatus.FAILED
        }
    }

    fun onResumed() {
        // Reloads trading settings, for example the quickClosing and one-tap options that later
        // reads rely on.
        viewModelScope.launch { settings.refresh() }
    }

    fun selectQuoteSegment(segment: QuoteSegment) {
        // Selecting the sub-tab that is already active returns early, so the scroll window is not
        // reset.
        if (savedStateHandle.get<String>(KEY_QUOTE_SEGMENT) == segment.name) return
        savedStateHandle[KEY_QUOTE_SEGMENT] = segment.name
        // The list content changes with the sub-tab, so the subscription window goes back to the
        // top.
        windowStart.value = 0
    }

    fun showAllMarkets(focusSearch: Boolean) {
        selectQuoteSegment(QuoteSegment.ALL_MARKETS)
        // The focus request is counted even when All Markets is already active, so the UI still
        // sees a new value.
        if (focusSearch) searchFocus.update { it + 1 }
    }

    fun toggleExpanded(id: String) {
        val live = accounts.live.value
        // With no live account the known ids are empty.
        val ids = live?.let { it.positions.map { p -> p.id } + it.orders.map { o -> o.id } } ?: emptyList()
        val current = (savedStateHandle.get<List<String>>(KEY_EXPANDED) ?: emptyList()).toSet()
        // Expanded ids are first pruned by `ExpandedRows.retain` against the live account's
        // current position and order ids, together with whether it is synced. This keeps ids of
        // closed rows from piling up in saved state.
        val kept = ExpandedRows.retain(current, ids, live?.synced == true)
        // Saved as a list and turned back into a set by `expandedIds`.
        savedStateHandle[KEY_EXPANDED] = ExpandedRows.toggle(kept, id).toList()
    }

    fun usePage(page: TradePage) {
        // `segment` is derived from this value, so the quote subscription switches with the page.
        this.page.value = page
    }

    fun toggleQuoteViewMode() {
        viewModelScope.launch {
            // Reads the stored mode once and writes back its toggled value.
            preferences.setQuoteViewMode(preferences.quoteViewMode.first().toggled())
        }
    }

    /** Opens a new order on the last charted symbol, else the first favorite, else the top popular one. */
    fun newOrderAnySymbol() {
        viewModelScope.launch {
            // The fallbacks run in order: the last charted symbol, then the first favorite, then
            // the popular instrument with the lowest `sortOrder`.
            preferences.lastChartSymbol.first()?.let { newOrder(it); return@launch }
            favorites.favorites.value.firstOrNull()?.let { newOrder(it); return@launch }
            // `first()` waits for the catalogue's first emission. When the catalogue has no
            // popular instrument, no order is opened.
            val symbol = catalogue.first().filter { it.isPopular }.minByOrNull { it.sortOrder }?.symbol
                ?: return@launch
            newOrder(symbol)
        }
    }

    fun setTradesSort(sort: OpenTradesSort) {
        viewModelScope.launch { preferences.setOpenTradesSort(sort) }
    }

    fun newOrder(symbol: String) {
        viewModelScope.launch {
            val event = when {
                // The checks run in order: not signed in leads to sign-in, a missing live account
                // leads to account choice, and otherwise the order screen opens.
                !sessionRepository.isSignedIn.first() -> TradeEvent.SignIn
                accounts.live.value?.account == null -> TradeEvent.ChooseAccount
                else -> {
                    // A symbol with no quote yet counts as open; a closed market opens the order
                    // screen on a pending order.
                    val marketOpen = quotes.quotes.value[symbol]?.marketOpen ?: true
                    TradeEvent.OpenNewOrder(symbol, pending = !marketOpen)
                }
            }
            _events.send(event)
        }
    }

    fun selectTab(tab: QuoteTab) {
        savedStateHandle[KEY_TAB] = tab.key
        // Chips belong to a tab, so changing the tab clears the chip.
        savedStateHandle[KEY_CHIP] = null
        windowStart.value = 0
    }

    fun selectChip(value: String?) {
        savedStateHandle[KEY_CHIP] = value
        windowStart.value = 0
    }

    fun onFirstVisibleRow(index: Int) {
        // Rounds down to a multiple of 20, so scrolling within a block keeps the same window. For
        // example, row 47 gives 40, row 19 gives 0, and a negative index gives 0.
        windowStart.value = index.coerceAtLeast(0) / WINDOW_STEP * WINDOW_STEP
    }

    fun openSearch() {
        // An empty string opens the field. `searchMatches` treats a blank query as no search,
        // while `buildState` still shows a search state with no results.
        savedStateHandle[KEY_SEARCH] = ""
        windowStart.value = 0
    }

    fun setSearchQuery(query: String) {
        // The query is cut to `MAX_QUERY` (40) characters before it is stored.
        savedStateHandle[KEY_SEARCH] = query.take(MAX_QUERY)
        windowStart.value = 0
    }

    fun closeSearch() {
        // Null closes the field, and `buildState` then drops the search state.
        savedStateHandle[KEY_SEARCH] = null
        windowStart.value = 0
    }

    fun toggleFavorite(symbol: String, undo: Boolean = false) {
        viewModelScope.launch {
            // Reads sign-in from the last built state, not directly from the session repository.
            if (!state.value.signedIn) {
                _events.send(TradeEvent.SignIn)
                return@launch
            }
            // Worked out before the toggle so that it reflects whether this tap adds or removes.
            val adding = symbol !in favorites.favorites.value
            // A failure is shown as a message. A success announces the My List change, except when
            // the call is an undo, which sends nothing.
            when (val result = favorites.toggle(symbol)) {
                is ApiResult.Failure -> _events.send(TradeEvent.Message(TradeMessage.Failed(TradeError.of(result))))
                is ApiResult.Success -> if (!undo) _events.send(TradeEvent.MyListChanged(symbol, adding))
            }
        }
    }

    fun trade(symbol: String, side: OrderSide) {
        viewModelScope.launch {
            // The tap handler's outcome maps to an event. A null mapping sends nothing.
            tapHandler.onTap(symbol, side, TradeSource.QUOTE_ROW).toEvent()?.let { _events.send(it) }
        }
    }

    fun selectAccount(accountId: String) {
        viewModelScope.launch { accounts.select(accountId) }
    }

    fun createDemoAccount() {
        // A demo account that is already being created makes further calls no-ops. The UI reads
        // the same value as `creatingAccount`.
        if (creating.value != null) return
        viewModelScope.launch {
            creating.value = AccountType.DEMO
            val message = when (val outcome = accounts.createDemoAccount()) {
                is CreateAccountOutcome.Created -> TradeMessage.AccountCreated(AccountType.DEMO, outcome.account.number)
                CreateAccountOutcome.NoAccountType -> TradeMessage.NoAccountType
                is CreateAccountOutcome.Failed -> TradeMessage.Failed(TradeError.of(outcome.failure))
            }
            // The guard is cleared before the message is sent, so the busy state ends even while
            // the message waits in the channel.
            creating.value = null
            _events.send(TradeEvent.Message(message))
        }
    }

    fun topUpDemo(accountId: String) {
        // A top-up already in progress makes further calls no-ops. The UI reads the same value as
        // `toppingUp`.
        if (toppingUp.value) return
        viewModelScope.launch {
            toppingUp.value = true
            val message = when (val result = accounts.topUpDemo(accountId)) {
                is ApiResult.Success -> TradeMessage.DemoToppedUp
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }
            // Cleared for both Success and Failure results before the outcome message is sent.
            toppingUp.value = false
            _events.send(TradeEvent.Message(message))
        }
    }

    fun refreshAccounts() {
        viewModelScope.launch { accounts.refresh() }
    }

    /** Closes a position from its row, or opens it when the settings ask for a confirmation. */
    fun swipeClosePosition(positionId: String) {
        // The live account and the position are snapshotted before the launch. If either is
        // missing, for example the position has already closed, the swipe does nothing.
        val live = accounts.live.value ?: return
        val position = live.positions.firstOrNull { it.id == positionId } ?: return
        viewModelScope.launch {
            // The context is built from the current quickClosing setting for a row close.
            val context = ConfirmContext(false, settings.current().quickClosing)
            // Any required confirmation routes to the position screen instead of closing directly.
            if (ConfirmPolicy.decide(TradeAction.ROW_CLOSE_BUTTON, context) != Confirmation.NONE) {
                _events.send(TradeEvent.OpenPosition(positionId))
                return@launch
            }
            // `add` returns false while a close for the same id is pending, so a repeated swipe is
            // dropped.
            if (!inFlight.add(positionId)) return@launch
            // Each attempt sends a fresh random UUID string alongside the position's account and
            // id.
            val result = trading.closePosition(position.accountId, position.id, UUID.randomUUID().toString(), null)
            // The lock is released after the call returns, whether it succeeded or failed.
            inFlight.remove(positionId)
            val message = when (result) {
                is ApiResult.Success -> TradeMessage.of(result.data, null, live.account.currency)
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }
            _events.send(TradeEvent.Message(message))
        }
    }

    /** Cancels an order from its row, or opens it when the settings ask for a confirmation. */
    fun swipeCancelOrder(orderId: String) {
        // A missing live account or order makes the swipe do nothing.
        val order = accounts.live.value?.orders?.firstOrNull { it.id == orderId } ?: return
        viewModelScope.launch {
            val context = ConfirmContext(false, settings.current().quickClosing)
            // Any required confirmation opens the order screen instead of cancelling.
            if (ConfirmPolicy.decide(TradeAction.ROW_CANCEL_BUTTON, context) != Confirmation.NONE) {
                _events.send(TradeEvent.OpenOrder(orderId))
                return@launch
            }
            // Shares the same lock set as position closes, keyed by id.
            if (!inFlight.add(orderId)) return@launch
            val result = trading.cancelOrder(order.accountId, order.id)
            inFlight.remove(orderId)
            val message = when (result) {
                is ApiResult.Success -> TradeMessage.OrderCancelled(result.data.number)
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }
            _events.send(TradeEvent.Message(message))
        }
    }

    fun dismissRiskAlert() {
        accounts.dismissRiskAlert()
    }

    /** Pure composition of the three parts into the screen state; runs on every quote tick. */
    private fun buildState(account: AccountPart, market: MarketPart, view: ViewPart): TradeUiState {
        val listing = market.listing
        val catalogBySymbol = listing.catalogue.associateBy { it.symbol }
        val rowMath = account.busy
        // Quote rows are built only on the quotes segment. Instruments whose quote has not arrived
        // are left out, because `quoteItem` returns null for them.
        val quoteRows = if (view.segment == TradeSegment.QUOTES) listing.instruments.mapNotNull { quoteItem(it, market, listing.favorites, rowMath.tapping) } else emptyList()
        // Search results are shown only when a query exists and the quotes segment is visible.
        val findings = view.query?.takeIf { view.segment == TradeSegment.QUOTES }?.let { q ->
            SearchUiState(q, (market.searchMatches ?: emptyList()).mapNotNull { quoteItem(instrument = it, market = market, favs = listing.favorites, tapping = rowMath.tapping) })
        }

        // Runs after every row has been built, whose `ticks.update` calls refreshed the
        // directions. It then prunes tick state to the symbols shown in the list and search
        // results.
        ticks.retain(quoteRows.map { it.instrument.symbol }.toSet() + (findings?.results ?: emptyList()).map { it.instrument.symbol })
        val live = account.live
        val cachedAccount = live?.account
        // Positions and orders are sorted with the stored open-trades sort before being mapped to
        // items.
        val sortedPositions = OpenTradesSorting.positions(live?.positions ?: emptyList(), view.sort)
        val sortedOrders = OpenTradesSorting.orders(live?.orders ?: emptyList(), view.sort)
        val trades = TradesUiState(
            synced = live?.synced == true,
            positions = sortedPositions.map { p ->
                val spec = catalogBySymbol[p.symbol]
                // The digits come from the catalogue, then the live quote, then `DEFAULT_DIGITS`
                // (5).
                PositionItem(
                    p,
                    digits = spec?.digits ?: market.quotes[p.symbol]?.digits ?: DEFAULT_DIGITS,
                    logoUrl = spec?.logoUrl,
                )
            },
            orders = sortedOrders.map { o ->
                val spec = catalogBySymbol[o.symbol]
                // The quote is looked up once, for both the digits fallback and the tick price.
                val q = market.quotes[o.symbol]
                // The tick is the ask for BUY orders and the bid for the others.
                OrderItem(
                    o,
                    digits = spec?.digits ?: q?.digits ?: DEFAULT_DIGITS,
                    logoUrl = spec?.logoUrl,
                    marketPrice = q?.let { if (o.side == OrderSide.BUY) it.ask else it.bid },
                )
            },
            sort = view.sort,
            expanded = ExpandedRows.retain(
                view.extras.expanded,
                sortedPositions.map { it.id } + sortedOrders.map { it.id },
                live?.synced == true,
            ),
        )

        // FAILED is shown only while there are no rows to display. If both the catalogue and the
        // quotes are present, the status is READY even when the last refresh failed or is still
        // loading. For example, a failed refresh over cached data still shows the list.
        val catalogStatus = when {
            view.catalogStatus == CatalogStatus.FAILED && quoteRows.isEmpty() -> CatalogStatus.FAILED
            listing.catalogue.isNotEmpty() && market.quotes.isNotEmpty() -> CatalogStatus.READY
            else -> view.catalogStatus
        }
        // `awaitingQuotes` is true when some listed instruments have no quote yet, so fewer rows
        // are shown than were listed.
        val quotes = QuotesUiState(
            catalogStatus = catalogStatus,
            tabs = listing.tabs,
            selectedTab = listing.tab,
            chipKind = QuoteListFilter.chipKind(listing.tab),
            chips = listing.chips,
            selectedChip = listing.chip,
            items = quoteRows,
            awaitingQuotes = view.segment == TradeSegment.QUOTES && quoteRows.size < listing.instruments.size,
            search = findings,
            viewMode = view.viewMode,
            showingDefaultList = listing.defaultList,
            segment = view.extras.quoteSegment,
            searchFocusRequest = view.extras.searchFocus,
            myList = listing.favorites,
        )

        // In the account list, the entry matching the live account is replaced by the live copy.
        return TradeUiState(
            signedIn = account.signedIn,
            accountsStatus = account.status,
            account = cachedAccount,
            accounts = account.accounts.map { a -> if (cachedAccount != null && a.id == cachedAccount.id) cachedAccount else a },
            riskAlert = live?.riskAlert,
            creatingAccount = rowMath.creating,
            toppingUp = rowMath.toppingUp,
            oneTapVolume = if (account.signedIn && rowMath.oneTapTrading) {
                // Only when signed in with one-tap trading on does this set the effective default
                // size, from the live account and the saved own size. It is formatted through
                // `toPlainString` and then `TradeFormat.volume`.
                TradeSize.effectiveDefault(
                    cachedAccount,
                    rowMath.ownTradeSize,
                ).toPlainString().let(TradeFormat::volume)
            } else null,
            page = view.page, segment = view.segment, quotes = quotes, trades = trades,
        )
    }

    /** One quote row (instrument + live quote). Null when the quote hasn't arrived yet. */
    private fun quoteItem(instrument: InstrumentListItemDto, market: MarketPart, favs: Set<String>, tapping: Set<String>): QuoteItem? {
        // No quote means no row. This is why `rows` can be shorter than the listing.
        val quote = market.quotes[instrument.symbol] ?: return null
        val fav = instrument.symbol in favs
        val busy = instrument.symbol in tapping
        // Returns the bid and ask tick directions against the tracker's last seen quote for this
        // symbol, and records the new one.
        val (bid, ask) = ticks.update(quote)
        // Each row carries both forms: the standard row data and the Pro overlay. Both share the
        // favorite and tapping flags.
        return QuoteItem(
            instrument = instrument,
            row = QuoteRowData(
                symbol = instrument.symbol,
                description = instrument.description,
                logoUrl = instrument.logoUrl,
                bid = quote.bid,
                ask = quote.ask,
                digits = quote.digits,
                changePercent = quote.changePercent,
                marketOpen = quote.marketOpen,
                emptyList(),
            ),
            favorite = fav,
            nextOpenAt = quote.nextOpenAt,
            tradeBusy = busy,
            pro = ProQuoteRow(
                symbol = instrument.symbol,
                description = instrument.description,
                digits = quote.digits,
                bid = quote.bid,
                ask = quote.ask,
                bidDirection = bid,
                askDirection = ask,
                changePoints = ProQuoteFormat.changePoints(quote.change, quote.digits),
                changePercent = quote.changePercent,
                time = quote.time,
                spreadPoints = quote.spreadPoints,
                low = quote.low,
                high = quote.high,
                marketOpen = quote.marketOpen,
                isFavorite = fav,
                tradeBusy = busy,
            )
        )
    }

    /**
     * The account inputs as of one emission.
     */
    internal data class AccountPart(
        val signedIn: Boolean, val status: AccountsStatus, val accounts: List<TradingAccountDto>, val live: LiveAccount?, val busy: Busy,
    )

    /**
     * The in-flight flags together with the one-tap options and the symbols the tap handler marks
     * as busy.
     */
    internal data class Busy(
        val creating: AccountType?, val toppingUp: Boolean,
        val oneTapTrading: Boolean, val ownTradeSize: OwnTradeSize, val tapping: Set<String>,
    )

    /** The screen-level facts a rebuild needs beyond [AccountPart]/[MarketPart]. */
    internal data class ViewPart(
        val segment: TradeSegment, val catalogStatus: CatalogStatus, val query: String?, val viewMode: QuoteViewMode,
        val sort: OpenTradesSort, val page: TradePage, val extras: ViewExtras,
    )

    /** The rarer screen-level extras, bundled so [viewPart] fits one combine. */
    internal data class ViewExtras(
        val sort: OpenTradesSort, val page: TradePage, val quoteSegment: QuoteSegment,
        val searchFocus: Int, val expanded: Set<String>,
    )

    /**
     * The listing, the search matches (null when there is no search) and the latest quote map
     * keyed by symbol.
     */
    internal data class MarketPart(
        val listing: Listing, val searchMatches: List<InstrumentListItemDto>?, val quotes: Map<String, QuoteDto>,
    )

    /** The tab selection without search and quotes: instruments + tabs + chips + the favorites merge. */
    internal data class Listing(
        val catalogue: List<InstrumentListItemDto>, val tabs: List<QuoteTab>, val tab: QuoteTab, val chips: List<String>, val chip: String?,
        val instruments: List<InstrumentListItemDto>, val favorites: Set<String>, val defaultList: Boolean = false,
    )

    /** The selection inputs bundled into one value, so [listing] stays a four-flow combine. */
    internal data class Selection(val tabKey: String, val chip: String?, val page: TradePage, val quoteSegment: QuoteSegment)

    private companion object {
        /**
         * The price digits used when neither the catalogue nor a quote gives them.
         */
        const val DEFAULT_DIGITS = 5
        /**
         * The saved-state keys. Renaming one makes previously saved values stop restoring.
         */
        const val KEY_CHIP = "trade_chip"
        const val KEY_EXPANDED = "trade_expanded_rows"
        const val KEY_QUOTE_SEGMENT = "trade_quote_segment"
        const val KEY_SEARCH = "trade_search"
        const val KEY_TAB = "trade_tab"
        /**
         * The upper bound on the wait for a notification's account to become live and synced.
         */
        const val LINK_SYNC_TIMEOUT_MS = 15000L
        /**
         * The most quote-list symbols followed at once.
         */
        const val LIST_SUBSCRIPTIONS = 150
        /**
         * Longer queries are cut to this many characters.
         */
        const val MAX_QUERY = 40
        /**
         * How long `state` keeps its upstream flows running after the last subscriber leaves.
         */
        const val STOP_TIMEOUT_MS = 5000L
        /**
         * The window start moves in steps of this many rows.
         */
        const val WINDOW_STEP = 20
    }
}
