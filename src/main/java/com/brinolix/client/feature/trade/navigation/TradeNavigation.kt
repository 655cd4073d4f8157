/*
 * Registers the Trade tab's destinations in a Navigation Compose graph and adds NavController
 * helpers that open them. The four tab pages (quotes, trade, history, menu) all render
 * TradeTabRoute with one shared TradeTabCallbacks and differ only in their TradePage. Screens
 * signal each other through the SavedStateHandle of a back stack entry. The quotes and menu
 * entries receive boolean flags, and the menu resets its flag to false once it has handled it.
 * Deep links are registered only when a deepLinkScheme is given.
 */
package com.brinolix.client.feature.trade.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDeepLink
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import androidx.navigation.compose.composable
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.trade.alerts.PriceAlertsListRoute
import com.brinolix.client.feature.trade.journal.JournalPage
import com.brinolix.client.feature.trade.order.NewOrderPage
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.performance.PerformancePage
import com.brinolix.client.feature.trade.prochart.ProChartPage
import com.brinolix.client.feature.trade.settings.TerminalSettingsPage
import com.brinolix.client.feature.trade.symbols.EditSymbolsPage
import com.brinolix.client.feature.trade.tab.ProMenuCallbacks
import com.brinolix.client.feature.trade.tab.TradePage
import com.brinolix.client.feature.trade.tab.TradeTabCallbacks
import com.brinolix.client.feature.trade.tab.TradeTabRoute

/** Ключ SavedStateHandle: показать все рынки на Котировках. */
const val QUOTES_SHOW_ALL_MARKETS = "quotes_show_all_markets"

/** Nav graph вкладки Trade. */
fun NavGraphBuilder.proTradeScreens(
    navController: NavController,
    menu: ProMenuCallbacks,
    onSignIn: () -> Unit,
    onOpenNextStep: (NextStep) -> Unit,
    onOpenNotificationSettings: () -> Unit,
    deepLinkScheme: String? = null,
) {
    // Пополнение открывается через меню, остальные шаги передаются наружу.
    val onNextStep: (NextStep) -> Unit = { nextStep ->
        when (nextStep) {
            // DEPOSIT goes to the same menu deposit handler used by the tab callbacks, so the tab
            // and the order form both open deposit the same way.
            NextStep.DEPOSIT -> menu.onOpenDeposit()
            else             -> onOpenNextStep(nextStep)
        }
    }
    // One lambda serves the tab, new order and alerts screens, so every chart opening uppercases
    // the symbol and pops back to the graph start.
    val openChart: (String) -> Unit = { symbol -> navController.navigateToProChartTab(symbol) }
    // Built once when the graph is built and shared by all four tab destinations. onOpenChart and
    // onOpenInstrument are the same lambda, so both lead to the chart.
    val callbacks = TradeTabCallbacks(
        onOpenChart           = openChart,
        onOpenAlerts          = menu.onOpenAlerts,
        onOpenDiscover        = menu.onOpenDiscover,
        onOpenFund            = menu.onOpenDeposit,
        onOpenTradingSettings = menu.onOpenSettings,
        onSignIn              = onSignIn,
        onNextStep            = onNextStep,
        onOpenAddSymbol       = { navController.showAllMarketsOnQuotes() },
        onOpenEditSymbols     = { navController.navigate(EditSymbolsRoute) { launchSingleTop = true } },
        menu                  = menu,
        onOpenInstrument      = openChart,
        onOpenNewOrder        = { ev -> navController.navigateToNewOrder(ev) },
        onOpenJournal         = menu.onOpenJournal,
        onOpenPerformance     = { navController.navigateToPerformance() },
        onOpenQuotes          = menu.onShowQuotes,
    )
    // База deep link: <scheme>://trade.
    val deepLinkBase = deepLinkScheme?.let { "$it://trade" }

    composable<ProQuotesRoute> { TradeTabRoute(navigation = callbacks, page = TradePage.PRO_QUOTES) }

    composable<ProTradeRoute>(
        deepLinks = deepLinkBase?.let { base -> tradeTabLinks(base) } ?: emptyList(),
    ) { TradeTabRoute(navigation = callbacks, page = TradePage.PRO_TRADE) }

    composable<ProHistoryRoute> { TradeTabRoute(navigation = callbacks, page = TradePage.PRO_HISTORY) }

    composable<ProMenuRoute> { entry ->
        val openRealAccount by remember(entry) {
            // Keyed on entry, so the StateFlow is fetched once per back stack entry. It reads
            // false while the key has never been written, which shows the menu without the
            // real-account request.
            entry.savedStateHandle.getStateFlow("openRealAccount", false)
        }.collectAsStateWithLifecycle()
        // The flag is reset to false when handled, so the request fires once rather than again
        // each time this entry is shown.
        TradeTabRoute(
            navigation = callbacks,
            page = TradePage.PRO_MENU,
            realAccountRequested = openRealAccount,
            onRealAccountRequestHandled = {
                entry.savedStateHandle["openRealAccount"] = false
            },
        )
    }

    composable<ProChartRoute>(
        deepLinks = deepLinkBase
            ?.let { base -> listOf(navDeepLink { uriPattern = "$base/{symbol}" }) }
            ?: emptyList(),
    ) { entry ->
        val route = entry.toRoute<ProChartRoute>()
        ProChartPage(
            showBack       = route.back,
            onBack         = { navController.popBackStack() },
            onOpenMenu     = { menu.onOpenDrawer?.invoke() },
            onSwitchSymbol = { sym ->
                navController.navigate(ProChartRoute(symbol = sym.uppercase(), back = route.back)) {
                    // Removing the current chart entry before pushing the new one means a symbol
                    // change replaces the chart instead of stacking charts. The back value is
                    // carried over from the current route.
                    popUpTo<ProChartRoute> { inclusive = true }
                    launchSingleTop = true
                }
            },
            onSignIn        = onSignIn,
            onOpenNewOrder  = { ev -> navController.navigateToNewOrder(ev) },
            onOpenAlerts    = menu.onOpenAlerts,
        )
    }

    composable<NewOrderRoute> {
        // Takes the shared onNextStep, so DEPOSIT chosen from the order form also opens deposit
        // through the menu.
        NewOrderPage(
            onBack          = { navController.popBackStack() },
            onNextStep      = onNextStep,
            onOpenChart     = openChart,
            onOpenAlerts    = menu.onOpenAlerts,
            onSignIn        = onSignIn,
        )
    }

    composable<PerformanceRoute> {
        PerformancePage(
            onBack       = { navController.popBackStack() },
            onStartTrading = {
                // Если после возврата открыто меню — показать Котировки.
                navController.popBackStack()
                if (navController.currentDestination?.hasRoute<ProMenuRoute>() == true) {
                    // popBackStack runs first, so currentDestination is the screen underneath.
                    // Quotes are shown only when that screen is the menu.
                    menu.onShowQuotes()
                }
            },
            onSignIn = onSignIn,
        )
    }

    composable<TerminalSettingsRoute> {
        TerminalSettingsPage(
            onBack                   = { navController.popBackStack() },
            onOpenNotificationSettings = onOpenNotificationSettings,
        )
    }

    composable<JournalRoute> {
        JournalPage(
            onBack = { navController.popBackStack() },
        )
    }

    composable<PriceAlertsRoute>(
        // Deep link: <scheme>://trade/alerts.
        deepLinks = deepLinkBase?.let { base ->
            listOf(navDeepLink<PriceAlertsRoute>(basePath = "$base/alerts"))
        } ?: emptyList(),
    ) {
        // The alerts link pattern is built from PriceAlertsRoute's own fields under the base path
        // /alerts.
        PriceAlertsListRoute(
            onBack      = { navController.popBackStack() },
            onOpenInstrument = openChart,
            onSignIn    = onSignIn,
        )
    }

    composable<EditSymbolsRoute> {
        // Returning to quotes pops this screen, then sets the show-all flag on the quotes entry.
        // Nothing is set if quotes are not in the back stack.
        EditSymbolsPage(
            onBack          = { navController.popBackStack() },
            onAddSymbol     = {
                navController.popBackStack()
                navController.showAllMarketsOnQuotes()
            },
        )
    }
}

/** Запросить у Menu открытие экрана реального аккаунта. */
fun NavController.openRealAccountOnProMenu() {
    // getBackStackEntry throws IllegalArgumentException when no menu entry is in the back stack.
    // In that case the request is dropped without setting any flag.
    val entry = try {
        getBackStackEntry<ProMenuRoute>()
    } catch (_: IllegalArgumentException) {
        return
    }
    entry.savedStateHandle["openRealAccount"] = true
}

fun NavController.navigateToJournal() {
    // launchSingleTop stops a second journal entry from being pushed while the journal is already
    // on top.
    navigate(JournalRoute) { launchSingleTop = true }
}

fun NavController.navigateToPerformance(accountId: String? = null) {
    // With no accountId the route is built with a null account.
    navigate(PerformanceRoute(accountId = accountId)) { launchSingleTop = true }
}

fun NavController.navigateToTerminalSettings() {
    navigate(TerminalSettingsRoute) { launchSingleTop = true }
}

// Если Котировки есть в back stack — просит их показать все рынки.
fun NavController.showAllMarketsOnQuotes() {
    // Same lookup as the menu helper. The flag is written only if a quotes entry exists.
    val entry = try { getBackStackEntry<ProQuotesRoute>() } catch (_: IllegalArgumentException) { return }
    entry.savedStateHandle[QUOTES_SHOW_ALL_MARKETS] = true
}

fun NavController.navigateToPriceAlerts(navOptions: NavOptions? = null) {
    navigate(PriceAlertsRoute, navOptions)
}

fun NavController.navigateToProChartTab(symbol: String) {
    navigate(ProChartRoute(symbol = symbol.uppercase())) {
        // Pops everything above the graph's start destination and saves the state of the popped
        // entries. This opens the chart like a tab switch rather than on top of the current stack.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
    }
}

/**
 * The symbol is uppercased and the order type is passed by its enum name, or null when there is no
 * type, because the route stores it as a string.
 */
fun NavController.navigateToNewOrder(event: TradeEvent.OpenNewOrder) {
    navigate(
        NewOrderRoute(
            symbol  = event.symbol.uppercase(),
            volume  = event.volume,
            pending = event.pending,
            type    = event.type?.name,
            price   = event.price,
        ),
    ) { launchSingleTop = true }
}

// Deep links вкладки Trade: база, позиции, ордера, аккаунты.
private fun tradeTabLinks(base: String): List<NavDeepLink> = listOf(
    navDeepLink<ProTradeRoute>(basePath = base),
    navDeepLink { uriPattern = "$base/positions/{positionId}" },
    navDeepLink { uriPattern = "$base/orders/{orderId}" },
    navDeepLink { uriPattern = "$base/accounts/{accountId}" },
)
