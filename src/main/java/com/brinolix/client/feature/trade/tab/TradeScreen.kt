/*
 * Hosts the trade tab. TradeTabRoute binds a TradeViewModel to a page, collects its state and
 * one-shot events, and draws TradeScreen with a snackbar on top. Each sheet's visibility is
 * saveable local state holding a flag, an id or a symbol, so open sheets come back after
 * recreation. The sheet view models send outcomes that show a message and may close the matching
 * sheet. Outside requests arrive through the realAccountRequested flag and a saved-state key on
 * the back stack entry; each is cleared once handled.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.alerts.PriceAlertSheet
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.portfolio.CloseAllSheet
import com.brinolix.client.feature.trade.portfolio.CloseAllViewModel
import com.brinolix.client.feature.trade.portfolio.PendingOrderSheet
import com.brinolix.client.feature.trade.portfolio.PendingOrderViewModel
import com.brinolix.client.feature.trade.portfolio.PositionSheet
import com.brinolix.client.feature.trade.portfolio.PositionSheetViewModel
import com.brinolix.client.feature.trade.symbols.InstrumentInfoActions
import com.brinolix.client.feature.trade.symbols.InstrumentInfoSheet
import com.brinolix.client.feature.trade.ui.SheetOutcome
import com.brinolix.client.feature.trade.ui.SheetOutcomeEffect
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.launch

// Saved-state key another screen sets to ask the quotes page to show all markets.
const val QUOTES_SHOW_ALL_MARKETS = "quotes_show_all_markets"
/**
 * Passed to OpenRealAccountHost as its view-model key.
 */
private const val REAL_ACCOUNT_SHEET_KEY = "trade_tab_open_real_account"

// Falls back to the chart when no new-order screen is wired up.
internal fun openNewOrder(navigation: TradeTabCallbacks, event: TradeEvent.OpenNewOrder) {
    // Copied into a local so the nullable function property can be smart-cast and invoked.
    val onOpenNewOrder = navigation.onOpenNewOrder
    if (onOpenNewOrder != null) {
        onOpenNewOrder(event)
    } else {
        navigation.onOpenChart(event.symbol)
    }
}

/**
 * Keeps only the request's symbol, volume and pending flag; other ticket fields are dropped.
 */
internal fun TradeEvent.OpenTicket.toNewOrder(): TradeEvent.OpenNewOrder =
    TradeEvent.OpenNewOrder(request.symbol, request.volume, request.pending)

@Composable
fun TradeTabRoute(
    navigation: TradeTabCallbacks,
    viewModel: TradeViewModel = hiltViewModel(),
    page: TradePage = TradePage.PRO_QUOTES,
    realAccountRequested: Boolean = false,
    onRealAccountRequestHandled: () -> Unit = {},
) {
    // Keyed on viewModel and page, so usePage runs once per pair in composition rather than on
    // every recomposition; a new page calls it again.
    remember(viewModel, page) { viewModel.usePage(page) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val resources = LocalResources.current
    val scope = rememberCoroutineScope()
    // Sheet state is kept as primitives and nullable strings so rememberSaveable can store it
    // without a custom saver.
    val switcherOpenState = rememberSaveable { mutableStateOf(false) }
    var switcherOpen by switcherOpenState
    val positionIdState = rememberSaveable { mutableStateOf<String?>(null) }
    var positionId by positionIdState
    val orderIdState = rememberSaveable { mutableStateOf<String?>(null) }
    var orderId by orderIdState
    var leverageAccountId by rememberSaveable { mutableStateOf<String?>(null) }
    var closeAllOpen by rememberSaveable { mutableStateOf(false) }
    var realAccountOpen by rememberSaveable { mutableStateOf(false) }
    var rowMenuSymbol by rememberSaveable { mutableStateOf<String?>(null) }
    var infoSymbol by rememberSaveable { mutableStateOf<String?>(null) }
    var alertSymbol by rememberSaveable { mutableStateOf<String?>(null) }
    // Remembered so the lambda stays the same across recompositions; snackbar needs no key because
    // it is itself remembered once for this composition.
    val showMessage: (TradeMessage) -> Unit = remember(scope, resources) {
        { message ->
            scope.launch {
                showTradeMessage(snackbar, message, resources)
            }
        }
    }
    // Long-lived lambdas and the event collector read these wrappers, so they call the latest
    // navigation and callback without restarting their effects.
    val navState = rememberUpdatedState(navigation)
    val nav by navState
    val requestHandled by rememberUpdatedState(onRealAccountRequestHandled)
    // The show-all-markets channel works only when the owner is a NavBackStackEntry; under any
    // other owner it is skipped.
    val entry = LocalViewModelStoreOwner.current as? NavBackStackEntry
    if (page == TradePage.PRO_QUOTES && entry != null) {
        val showAllMarketsRequests = remember(entry) {
            entry.savedStateHandle.getStateFlow(QUOTES_SHOW_ALL_MARKETS, false)
        }
        val requestShowAllMarkets by showAllMarketsRequests.collectAsStateWithLifecycle()
        LaunchedEffect(requestShowAllMarkets) {
            if (requestShowAllMarkets) {
                viewModel.showAllMarkets(true)
                // Writing false back consumes the request: the flow emits false, the effect
                // restarts and does nothing, so the same request is not applied twice.
                entry.savedStateHandle[QUOTES_SHOW_ALL_MARKETS] = false
            }
        }
    }
    // Keyed on the flag: true closes the switcher, opens the real-account host and tells the
    // caller to reset it. If the caller leaves it true, the effect does not run again until the
    // value changes.
    LaunchedEffect(realAccountRequested) {
        if (realAccountRequested) {
            switcherOpen = false
            realAccountOpen = true
            requestHandled()
        }
    }

    // Calls onResumed every time the lifecycle reaches RESUMED, including the first time; pausing
    // does nothing.
    LifecycleResumeEffect(viewModel) {
        viewModel.onResumed()
        onPauseOrDispose {}
    }
    LaunchedEffect(viewModel) {
        // One collector lives as long as this view model stays in composition. It reads the
        // navigation and writes the sheet flags through their state holders when each event
        // arrives, so they reflect the sheets open at that moment and not at launch.
        viewModel.events.collect(
            TradeEventCollector(
                snackbarHostState = snackbar,
                resources = resources,
                scope = scope,
                navState = navState,
                switcherOpenState = switcherOpenState,
                positionIdState = positionIdState,
                orderIdState = orderIdState,
                viewModel = viewModel,
            ),
        )
    }
    val actions = rememberTradeScreenActions(
        viewModel = viewModel,
        navigation = navigation,
        onOpenSwitcher = { switcherOpen = true },
        onOpenPosition = { positionId = it },
        onOpenOrder = { orderId = it },
        onCloseAll = { closeAllOpen = true },
        onOpenRowMenu = { rowMenuSymbol = it },
        onOpenRealAccount = {
            switcherOpen = false
            realAccountOpen = true
        },
    )
    // The snackbar host is drawn after TradeScreen inside the same Box, so it overlays the content
    // at the bottom center.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TradeScreen(
            page = page,
            state = state,
            navigation = navigation,
            actions = actions,
        )
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // The symbol is looked up in the quote list first, then in the search results. If neither has
    // it, for example after the list changed while the menu was saved, the symbol is cleared from
    // an effect rather than during composition.
    rowMenuSymbol?.let { symbol ->
        val item = state.quotes.items.firstOrNull { it.instrument.symbol == symbol }
            ?: state.quotes.search?.results?.firstOrNull { it.instrument.symbol == symbol }
        if (item != null) {
            QuoteRowMenuSheet(
                item = item,
                actions = QuoteMenuActions(
                    onSell = { viewModel.trade(it, OrderSide.SELL) },
                    onBuy = { viewModel.trade(it, OrderSide.BUY) },
                    onNewOrder = { viewModel.newOrder(it) },
                    onChart = { nav.onOpenChart(it) },
                    onInstrumentInfo = { infoSymbol = it },
                    onPriceAlert = { target ->
                        if (state.signedIn) {
                            // Alerts need a signed-in user; otherwise the menu sends the user to
                            // sign in instead.
                            alertSymbol = target
                        } else {
                            nav.onSignIn()
                        }
                    },
                    onToggleFavorite = { viewModel.toggleFavorite(it) },
                ),
                onDismiss = { rowMenuSymbol = null },
            )
        } else {
            LaunchedEffect(symbol) { rowMenuSymbol = null }
        }
    }
    // The info sheet can open the position, order and alert sheets by setting their state, and it
    // stays open while they show.
    infoSymbol?.let { symbol ->
        InstrumentInfoSheet(
            symbol = symbol,
            actions = InstrumentInfoActions(
                onChart = { nav.onOpenChart(it) },
                onNewOrder = { viewModel.newOrder(it) },
                onOpenPosition = { positionId = it },
                onOpenOrder = { orderId = it },
                onNewAlert = { alertSymbol = it },
                onAllAlerts = { nav.onOpenAlerts() },
                onSignIn = { nav.onSignIn() },
            ),
            onDismiss = { infoSymbol = null },
        )
    }
    alertSymbol?.let { symbol ->
        PriceAlertSheet(
            symbol = symbol,
            onDismiss = { alertSymbol = null },
            onMessage = showMessage,
        )
    }
    if (switcherOpen) {
        // Inside the if, so accounts are refreshed each time the switcher enters composition, that
        // is, once per opening.
        LaunchedEffect(Unit) { viewModel.refreshAccounts() }
        AccountSwitcherSheet(
            state = state,
            onSelect = viewModel::selectAccount,
            onDeposit = { switcherOpen = false; navigation.onOpenFund() },
            onTopUpDemo = viewModel::topUpDemo,
            onChangeLeverage = { accountId ->
                switcherOpen = false
                leverageAccountId = accountId
            },
            onCreate = { accountType ->
                if (accountType == AccountType.REAL) {
                    // A real account goes through the real-account host, with the switcher closed
                    // first; a demo account is created directly by the view model.
                    switcherOpen = false
                    realAccountOpen = true
                } else {
                    viewModel.createDemoAccount()
                }
            },
            onDismiss = { switcherOpen = false },
        )
    }
    // Always composed; realAccountOpen alone decides whether its sheet shows.
    OpenRealAccountHost(
        open = realAccountOpen,
        onClose = { realAccountOpen = false },
        onMessage = showMessage,
        key = REAL_ACCOUNT_SHEET_KEY,
    )
    // Fetched whether or not a sheet is open, so the outcome effects below keep collecting and
    // each sheet reuses the same instance when it reopens.
    val positionViewModel: PositionSheetViewModel = hiltViewModel()
    val orderViewModel: PendingOrderViewModel = hiltViewModel()
    val leverageViewModel: LeverageViewModel = hiltViewModel()
    val closeAllViewModel: CloseAllViewModel = hiltViewModel()
    SheetOutcomeEffect(positionViewModel.outcomes) { outcome: SheetOutcome ->
        showMessage(outcome.message)
        // Closes only if the outcome's sheetKey matches the shown id. With positionId "A", an
        // outcome with closeSheet true and sheetKey "B" leaves sheet A open, so a late result from
        // an earlier sheet cannot close a newer one.
        if (outcome.closeSheet && positionId == outcome.sheetKey) positionId = null
    }
    SheetOutcomeEffect(orderViewModel.outcomes) { outcome: SheetOutcome ->
        showMessage(outcome.message)
        if (outcome.closeSheet && orderId == outcome.sheetKey) orderId = null
    }
    SheetOutcomeEffect(leverageViewModel.outcomes) { outcome: SheetOutcome ->
        showMessage(outcome.message)
        if (outcome.closeSheet && leverageAccountId == outcome.sheetKey) leverageAccountId = null
    }
    SheetOutcomeEffect(closeAllViewModel.outcomes) { outcome: SheetOutcome ->
        showMessage(outcome.message)
        // Close-all has no id, so any outcome asking to close it closes the sheet.
        if (outcome.closeSheet) closeAllOpen = false
    }
    // Each keyed sheet shows while its id is set, and its dismiss callback clears that id.
    positionId?.let { id ->
        PositionSheet(id, positionViewModel) { positionId = null }
    }
    orderId?.let { id ->
        PendingOrderSheet(id, orderViewModel) { orderId = null }
    }
    leverageAccountId?.let { accountId ->
        LeverageSheet(accountId, leverageViewModel) { leverageAccountId = null }
    }
    if (closeAllOpen) {
        CloseAllSheet(closeAllViewModel) { closeAllOpen = false }
    }
}

/**
 * Builds the action bundle once per view model. The onOpen callbacks captured at first composition
 * write to the route's state, which stays valid across recompositions. Navigation calls read nav,
 * so a new navigation object takes effect without rebuilding, and view model methods are bound
 * references to that instance.
 */
@Composable
private fun rememberTradeScreenActions(
    viewModel: TradeViewModel,
    navigation: TradeTabCallbacks,
    onOpenSwitcher: () -> Unit,
    onOpenPosition: (String) -> Unit,
    onOpenOrder: (String) -> Unit,
    onCloseAll: () -> Unit,
    onOpenRowMenu: (String) -> Unit,
    onOpenRealAccount: () -> Unit,
): TradeScreenActions {
    val navState = rememberUpdatedState(navigation)
    val nav by navState
    return remember(viewModel) {
        TradeScreenActions(
            quotes = QuotesActions(
                onSelectTab = viewModel::selectTab,
                onSelectChip = viewModel::selectChip,
                onOpenSearch = viewModel::openSearch,
                onQuery = viewModel::setSearchQuery,
                onCloseSearch = viewModel::closeSearch,
                onOpenInstrument = { nav.onOpenInstrument(it) },
                onTrade = viewModel::trade,
                onToggleFavorite = viewModel::toggleFavorite,
                onRetry = viewModel::refreshCatalog,
                onOpenDiscover = { nav.onOpenDiscover() },
                onSignIn = { nav.onSignIn() },
                onFirstVisibleRow = viewModel::onFirstVisibleRow,
                onOpenRowMenu = onOpenRowMenu,
                onSelectSegment = viewModel::selectQuoteSegment,
                onShowAllMarkets = viewModel::showAllMarkets,
            ),
            trades = ProTradeActions(
                onOpenPosition = onOpenPosition,
                onOpenOrder = onOpenOrder,
                onChart = { nav.onOpenChart(it) },
                onNewOrder = viewModel::newOrder,
                onSort = viewModel::setTradesSort,
                onCloseAll = onCloseAll,
                onSwipeClosePosition = viewModel::swipeClosePosition,
                onSwipeCancelOrder = viewModel::swipeCancelOrder,
                onShowQuotes = { nav.onOpenQuotes() },
                onOpenDiscover = { nav.onOpenDiscover() },
                onSignIn = { nav.onSignIn() },
                onOpenSwitcher = onOpenSwitcher,
                onToggleExpanded = viewModel::toggleExpanded,
                onCreateDemoAccount = viewModel::createDemoAccount,
                onOpenRealAccount = onOpenRealAccount,
            ),
            onRetryAccounts = viewModel::refreshAccounts,
            onDismissRiskAlert = viewModel::dismissRiskAlert,
            onOpenSwitcher = onOpenSwitcher,
            onToggleViewMode = viewModel::toggleQuoteViewMode,
            onNewOrderAnySymbol = viewModel::newOrderAnySymbol,
        )
    }
}

/**
 * Stateless: draws from the given state and sends every interaction to actions or navigation,
 * delegating all layout to ProPage.
 */
@Composable
fun TradeScreen(
    page: TradePage,
    state: TradeUiState,
    navigation: TradeTabCallbacks,
    actions: TradeScreenActions,
    modifier: Modifier = Modifier,
) {
    ProPage(
        page = page,
        state = state,
        navigation = navigation,
        actions = actions,
        modifier = modifier,
    )
}
