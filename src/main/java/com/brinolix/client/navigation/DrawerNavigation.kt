/*
 * Routes menu-drawer rows and AppPage values to navigation on the NavHostController. openMenuItem
 * dispatches each MenuTarget. Pages go through openOverMenu, which switches to the menu tab and
 * clears the menu stack before pushing. New orders go through openNewOrder, and non-navigation
 * targets go to the caller's MenuActions. openAppPage is the single mapping from AppPage to a
 * feature call, and openLinkPlan reuses it as a fallback.
 */
package com.brinolix.client.navigation

import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import com.brinolix.client.feature.discover.navigation.navigateToDiscover
import com.brinolix.client.feature.discover.navigation.navigateToEconomicCalendar
import com.brinolix.client.feature.fund.navigation.navigateToFund
import com.brinolix.client.feature.fund.navigation.navigateToPayoutAccounts
import com.brinolix.client.feature.fund.navigation.navigateToTransactions
import com.brinolix.client.feature.fund.navigation.navigateToTransfer
import com.brinolix.client.feature.fund.navigation.navigateToWithdraw
import com.brinolix.client.feature.home.navigation.navigateToMailbox
import com.brinolix.client.feature.profile.navigation.navigateToProfile
import com.brinolix.client.feature.profile.navigation.navigateToProfileLink
import com.brinolix.client.feature.referrals.navigation.navigateToInviteFriends
import com.brinolix.client.feature.trade.navigation.NewOrderRoute
import com.brinolix.client.feature.trade.navigation.ProMenuRoute
import com.brinolix.client.feature.trade.navigation.navigateToJournal
import com.brinolix.client.feature.trade.navigation.navigateToPerformance
import com.brinolix.client.feature.trade.navigation.navigateToPriceAlerts
import com.brinolix.client.feature.trade.navigation.navigateToTerminalSettings

/**
 * Menu-drawer navigation. Pages open *over* the menu tab via openOverMenu —
 * tapProBar(MENU), pop back to the menu root, then push.
 */

/** Switch to the menu tab, pop back to the menu root, then run [open]. */
fun NavHostController.openOverMenu(open: NavHostController.() -> Unit) {
    tapProBar(ProDestination.MENU, null)
    // inclusive = false keeps ProMenuRoute and removes only what sits above it, so the page pushed
    // by open lands right on the menu root; if ProMenuRoute is not on the back stack, the pop does
    // nothing.
    popBackStack<ProMenuRoute>(inclusive = false)
    open()
}

/** Open any AppPage over the menu tab. */
fun NavHostController.openOverMenu(page: AppPage) = openOverMenu { openAppPage(page) }

/** Route one menu row to its target. */
fun NavHostController.openMenuItem(item: MenuItem, chartSymbol: String?, actions: MenuActions) =
    when (val target = item.target) {
        is MenuTarget.Page -> openOverMenu(target.page)
        MenuTarget.NewOrder -> openNewOrder(chartSymbol)
        // These targets change no back stack here; the caller's MenuActions handles them.
        MenuTarget.PracticeTrade -> actions.startPracticeTrade()
        MenuTarget.AppTour -> actions.startAppTour()
        MenuTarget.LogOut -> actions.confirmLogOut()
    }

/**
 * New order from the menu: with a chart symbol, a single-top new-order route
 * for it (upper-cased); with none, the dock switches to Quotes.
 */
fun NavHostController.openNewOrder(symbol: String?) {
    // Example: "eurusd" becomes NewOrderRoute("EURUSD"), and launchSingleTop avoids stacking a
    // second new-order screen when one is already on top.
    if (symbol != null) navigate(NewOrderRoute(symbol = symbol.uppercase())) { launchSingleTop = true }
    else tapProBar(ProDestination.QUOTES, null)
}

/**
 * Maps each AppPage to exactly one feature navigation call, so a new page needs a branch here.
 */
fun NavHostController.openAppPage(page: AppPage) {
    // Passed only to destinations whose navigate functions take options; the others use their own
    // defaults.
    val single = navOptions { launchSingleTop = true }
    when (page) {
        AppPage.DEPOSIT -> navigateToFund(single)
        AppPage.WITHDRAW -> navigateToWithdraw()
        AppPage.TRANSFER -> navigateToTransfer()
        AppPage.TRANSACTIONS -> navigateToTransactions()
        AppPage.PAYMENT_DETAILS -> navigateToPayoutAccounts()
        AppPage.PERFORMANCE -> navigateToPerformance()
        AppPage.PRICE_ALERTS -> navigateToPriceAlerts(single)
        AppPage.JOURNAL -> navigateToJournal()
        AppPage.DISCOVER -> navigateToDiscover(single)
        AppPage.ECONOMIC_CALENDAR -> navigateToEconomicCalendar()
        AppPage.PROFILE -> navigateToProfile(single)
        // Security, live chat, support tickets and legal are opened by path through the profile
        // link handler.
        AppPage.SECURITY -> navigateToProfileLink(SECURITY_PATH)
        AppPage.SETTINGS -> navigateToTerminalSettings()
        AppPage.MAILBOX -> navigateToMailbox(single)
        AppPage.LIVE_CHAT -> navigateToProfileLink(LIVE_CHAT_PATH)
        AppPage.SUPPORT_TICKETS -> navigateToProfileLink(SUPPORT_PATH)
        AppPage.LEGAL -> navigateToProfileLink(LEGAL_PATH)
        AppPage.INVITE_FRIENDS -> navigateToInviteFriends(single)
    }
}

/**
 * Fixed paths handed to navigateToProfileLink for the pages opened by path.
 */
private const val SECURITY_PATH = "/profile/security"
private const val LIVE_CHAT_PATH = "/support/chat"
private const val SUPPORT_PATH = "/support"
private const val LEGAL_PATH = "/profile/legal"
