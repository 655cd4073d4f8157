/*
 * Builds the app's navigation graph and the navigation actions that its screens share. TxNavHost
 * first turns the controller into plain lambdas (open a full-screen page, a link, a next step, the
 * real-account flow). It then bundles them into HomeDestinations and ProMenuCallbacks and hands
 * those to each feature's graph builder, so one tap behaves the same from every screen that offers
 * it. The shell badge state is collected lazily inside the menu slots, so only those slots
 * recompose when counts change. navigateToPro switches the Pro bottom-bar tabs over a single
 * saved-state back stack rooted at Quotes.
 */
package com.brinolix.client.navigation

import android.content.ActivityNotFoundException
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import androidx.navigation.compose.NavHost
import com.brinolix.client.BuildConfig
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.auth.AppShellActions
import com.brinolix.client.feature.auth.navigation.navigateToPasscodeSettings
import com.brinolix.client.feature.auth.navigation.passcodeSettingsScreen
import com.brinolix.client.feature.discover.navigation.discoverScreen
import com.brinolix.client.feature.fund.navigation.fundScreen
import com.brinolix.client.feature.home.hub.MenuHubBody
import com.brinolix.client.feature.home.hub.MenuHubTop
import com.brinolix.client.feature.home.hub.rememberMenuHubRefresh
import com.brinolix.client.feature.home.navigation.HomeDestinations
import com.brinolix.client.feature.home.navigation.homeScreen
import com.brinolix.client.feature.home.navigation.navigateToStory
import com.brinolix.client.feature.home.navigation.navigateToWallet
import com.brinolix.client.feature.profile.navigation.ProfileDestinations
import com.brinolix.client.feature.profile.navigation.navigateToNotificationSettings
import com.brinolix.client.feature.profile.navigation.navigateToProfileNextStep
import com.brinolix.client.feature.profile.navigation.profileScreen
import com.brinolix.client.feature.referrals.navigation.referralsScreens
import com.brinolix.client.feature.trade.navigation.ProChartRoute
import com.brinolix.client.feature.trade.navigation.ProHistoryRoute
import com.brinolix.client.feature.trade.navigation.ProMenuRoute
import com.brinolix.client.feature.trade.navigation.ProQuotesRoute
import com.brinolix.client.feature.trade.navigation.ProTradeRoute
import com.brinolix.client.feature.trade.navigation.navigateToProChartTab
import com.brinolix.client.feature.trade.navigation.openRealAccountOnProMenu
import com.brinolix.client.feature.trade.navigation.proTradeScreens
import com.brinolix.client.feature.trade.tab.ProMenuCallbacks
import com.brinolix.client.feature.trade.tab.ProMenuRefresh
import com.brinolix.client.feature.trade.tab.ProShellInfo
import com.brinolix.client.ui.MenuHubLinks
import com.brinolix.client.ui.ShellBadgesViewModel

/**
 * The app's navigation graph: the Pro tabs plus the full-screen pages opened over them. Feature
 * screens register their routes through their `navigation` builders.
 */
@Composable
fun TxNavHost(
    navController: NavHostController,
    shell: AppShellActions,
    badges: ShellBadgesViewModel,
    menuActions: MenuActions,
    openDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here, during composition, because a composition local can't be read inside the plain
    // click lambdas below that use it.
    val uriHandler = LocalUriHandler.current
    // "Open real account": clear any open over, then show the real-account flow on Pro's Menu tab.
    val openRealAccount = {
        navController.openOverMenu {}
        navController.openRealAccountOnProMenu()
    }
    // Routes a next-step card: the real-account flow, the Deposit page, or the matching Profile step.
    val openNextStep = { step: NextStep ->
        when (step) {
            // This goes through openRealAccount rather than a page because its target is the Menu
            // tab itself, not a page opened over it.
            NextStep.CREATE_REAL_ACCOUNT -> openRealAccount()
            // Uses the same Deposit page as openDeposit, so a Deposit next-step card and the
            // Deposit buttons land on the same screen.
            NextStep.DEPOSIT -> navController.openOverMenu(AppPage.DEPOSIT)
            else -> navController.openOverMenu { navigateToProfileNextStep(step) }
        }
    }

    // In-app links route inside the app; anything else opens through the UriHandler. A link that
    // can't be opened (bad URI or no handling activity) is ignored.
    val openLink = { link: String ->
        navController.openAppLink(
            link,
            openExternal = { url ->
                try {
                    // Only IllegalArgumentException and ActivityNotFoundException are caught; any
                    // other exception from the handler still propagates to the caller of openLink.
                    uriHandler.openUri(url)
                } catch (e: IllegalArgumentException) {
                } catch (e: ActivityNotFoundException) {
                }
            },
        )
    }

    // Builds the action that opens [page] as a full-screen over.
    val over = { page: AppPage -> { navController.openOverMenu(page) } }
    // This one action is shared by Home, the Menu tab's quick actions, Profile's "fund your
    // wallet" and Referrals, so every deposit entry point opens the same page.
    val openDeposit = over(AppPage.DEPOSIT)
    val openWithdraw = over(AppPage.WITHDRAW)
    val openTransfer = over(AppPage.TRANSFER)
    val openTransactions = over(AppPage.TRANSACTIONS)
    // Wallet has no AppPage entry, so it uses the block form of openOverMenu and navigates with
    // navigateToWallet instead.
    val openWallet = { navController.openOverMenu { navigateToWallet() } }
    val openPaymentDetails = over(AppPage.PAYMENT_DETAILS)
    val openProfile = over(AppPage.PROFILE)
    val openInviteFriends = over(AppPage.INVITE_FRIENDS)
    // One HomeDestinations instance serves both the Home screen and the Menu tab's hub top and
    // body, so a hub card opens the same page in either place.
    val homeDestinations = HomeDestinations(
        openLink = openLink,
        openDeposit = openDeposit,
        openWithdraw = openWithdraw,
        openTransfer = openTransfer,
        openTransactions = openTransactions,
        openWallet = openWallet,
        openPaymentDetails = openPaymentDetails,
        openProfile = openProfile,
        openNextStep = openNextStep,
        openRealAccount = openRealAccount,
        openInviteFriends = openInviteFriends,
    )
    // Pro's Menu tab: quick actions, the personal pages and the hub sections.
    val menuCallbacks = ProMenuCallbacks(
        onOpenDeposit = openDeposit,
        onOpenDiscover = over(AppPage.DISCOVER),
        onOpenMailbox = over(AppPage.MAILBOX),
        onOpenLiveChat = over(AppPage.LIVE_CHAT),
        onOpenSettings = over(AppPage.SETTINGS),
        onOpenAlerts = over(AppPage.PRICE_ALERTS),
        onOpenJournal = over(AppPage.JOURNAL),
        onOpenRealAccount = openRealAccount,
        onShowQuotes = { navController.tapProBar(ProDestination.QUOTES, null) },
        onOpenDrawer = openDrawer,
        onDismissNextStep = badges::hideNextStep,
        shellInfo = {
            // Shell badges: unread mailbox/chat plus the current next step.
            val badgeCounts by badges.state.collectAsStateWithLifecycle()
            ProShellInfo(
                mailboxUnread = badgeCounts.mailboxUnread,
                chatUnread = badgeCounts.chatUnread,
                nextStep = badgeCounts.nextStep,
            )
        },
        hubRefresh = {
            // Pull-to-refresh reloads the hub and the shell badges.
            val hubRefresh = rememberMenuHubRefresh()
            ProMenuRefresh(
                refreshing = hubRefresh.refreshing,
                onRefresh = {
                    hubRefresh.refresh()
                    badges.refresh()
                },
            )
        },
        hubTop = {
            MenuHubTop(
                destinations = homeDestinations,
                onOpenStory = { groupId -> navController.navigateToStory(groupId) },
            )
        },
        hubBody = { MenuHubBody(destinations = homeDestinations) },
        hubLinks = {
            val counts by badges.state.collectAsStateWithLifecycle()
            MenuHubLinks(
                counts = counts,
                onItem = { navController.openMenuItem(it, null, menuActions) },
            )
        },
    )

    // Quotes is the graph's start destination, and navigateToPro pops back to it when switching
    // tabs, so Quotes always stays at the bottom of the back stack.
    NavHost(navController = navController, startDestination = ProQuotesRoute, modifier = modifier) {
        // Registers the Pro tab routes; the Menu tab's content comes from menuCallbacks and its
        // slot lambdas rather than from its own graph.
        proTradeScreens(
            navController = navController,
            menu = menuCallbacks,
            onSignIn = shell.requestSignIn,
            onOpenNextStep = openNextStep,
            onOpenNotificationSettings = { navController.navigateToNotificationSettings() },
            deepLinkScheme = BuildConfig.DEEP_LINK_SCHEME,
        )
        // Home gets the same destinations as the Menu hub.
        homeScreen(navController = navController, destinations = homeDestinations)
        // Unlike the Menu tab, Fund gets no link or hub slots, only profile, next-step and sign-in
        // actions.
        fundScreen(
            navController = navController,
            // No left drawer in Pro — its drawer action opens Pro's Trade tab.
            onOpenTrade = { navController.tapProBar(ProDestination.TRADE, null) },
            onOpenProfile = openProfile,
            onOpenNextStep = openNextStep,
            onSignIn = shell.requestSignIn,
        )
        // A Discover pick opens Pro's chart tab for the symbol.
        discoverScreen(
            navController = navController,
            onOpenInstrument = { symbol -> navController.navigateToProChartTab(symbol) },
            onSignIn = shell.requestSignIn,
            deepLinkScheme = BuildConfig.DEEP_LINK_SCHEME,
        )
        // Profile's wallet action reuses the Deposit page rather than the Wallet page opened by
        // openWallet.
        profileScreen(
            navController = navController,
            destinations = ProfileDestinations(
                onManagePasscode = { navController.navigateToPasscodeSettings() },
                onFundYourWallet = openDeposit,
                onOpenRealAccount = openRealAccount,
            ),
        )
        // The target of the onManagePasscode action passed to Profile above.
        passcodeSettingsScreen(navController = navController)
        // Referral screens send the user to funding through the shared Deposit action.
        referralsScreens(
            navController = navController,
            openWallet = openDeposit,
        )
    }
}

/**
 * Switches Pro's bottom bar to [destination], saving and restoring each tab's back stack.
 * [ProDestination.CHARTS] opens the chart for [chartSymbol], or Quotes when there is none; it does
 * nothing when the chart is already showing.
 */
internal fun NavHostController.navigateToPro(
    destination: ProDestination,
    chartSymbol: String?,
) {
    // Charts is handled apart from the other tabs because the chart route needs a symbol and is
    // opened through navigateToProChartTab, not through the shared tab options below.
    if (destination == ProDestination.CHARTS) {
        // An early return when the chart is already on screen, even if chartSymbol differs, so a
        // second tap on Charts never swaps the symbol or pushes another chart.
        if (currentDestination?.hasRoute<ProChartRoute>() == true) return
        if (chartSymbol == null) {
            // This recursive call ends after one step, because QUOTES takes the ordinary tab path
            // below.
            navigateToPro(ProDestination.QUOTES, null)
        } else {
            // The navigation options for the chart come from navigateToProChartTab, not from
            // tabNavOptions.
            navigateToProChartTab(chartSymbol)
        }
        // Without this return the Charts case would fall into the when below, which has no
        // navigation for it.
        return
    }
    // Built once per call and shared by all four plain tabs, so every tab switch follows the same
    // back-stack rules.
    val tabNavOptions = navOptions {
        // Everything above the start destination is popped and its state saved. For example,
        // Quotes then Trade then History leaves the stack as Quotes and History, with Trade's
        // stack stored for later.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        // Reselecting the tab already on top reuses that entry instead of pushing a second copy.
        launchSingleTop = true
        // Brings back the stack that the popUpTo above saved for this tab, so returning to Trade
        // shows the screen that was left there.
        restoreState = true
    }
    when (destination) {
        ProDestination.QUOTES -> navigate(ProQuotesRoute, tabNavOptions)
        ProDestination.TRADE -> navigate(ProTradeRoute, tabNavOptions)
        ProDestination.HISTORY -> navigate(ProHistoryRoute, tabNavOptions)
        ProDestination.MENU -> navigate(ProMenuRoute, tabNavOptions)
        ProDestination.CHARTS -> Unit // Handled above.
    }
}
