/*
 * Builds the app's main shell. A navigation drawer wraps a scaffold that holds the tab bar, the
 * navigation host, a reconnecting chip and the practice tutorial overlay, and the log-out dialog,
 * push-link handling and push permission prompt sit over it. TxApp owns one nav controller, the
 * drawer state and the screen view models, and hands them to the private helpers below. ProBar and
 * RefreshBadgesOnLeave both read the controller's back stack, while tour stops and push links
 * navigate through that same controller. Badge counts are re-read on every resume and whenever a
 * badge page stops being the top destination.
 */
package com.brinolix.client.ui

import android.content.ActivityNotFoundException
import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.brinolix.client.R
import com.brinolix.client.core.designsystem.component.ConnectionChip
import com.brinolix.client.core.designsystem.component.TxNavigationBar
import com.brinolix.client.core.designsystem.component.TxNavigationBarItem
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.push.PushLinksViewModel
import com.brinolix.client.core.push.PushPermissionPrompt
import com.brinolix.client.feature.auth.AppShellActions
import com.brinolix.client.feature.auth.tour.ProTour
import com.brinolix.client.feature.auth.tour.TourScreen
import com.brinolix.client.feature.home.navigation.MailboxRoute
import com.brinolix.client.feature.profile.navigation.ProfileRoutes
import com.brinolix.client.feature.trade.domain.TickDirection
import com.brinolix.client.feature.trade.navigation.navigateToProChartTab
import com.brinolix.client.feature.trade.tab.ProShellViewModel
import com.brinolix.client.feature.trade.tutorial.PracticeTutorialHost
import com.brinolix.client.feature.trade.tutorial.PracticeViewModel
import com.brinolix.client.navigation.MenuActions
import com.brinolix.client.navigation.ProBarRules
import com.brinolix.client.navigation.ProDestination
import com.brinolix.client.navigation.TxNavHost
import com.brinolix.client.navigation.navigateToPro
import com.brinolix.client.navigation.tapProBar
import com.brinolix.client.navigation.knownRoute
import com.brinolix.client.navigation.openAppLink
import com.brinolix.client.ui.drawer.AppDrawer
import com.brinolix.client.ui.drawer.DrawerViewModel
import com.brinolix.client.ui.drawer.LogOutConfirmation
import kotlin.reflect.KClass
import kotlinx.coroutines.launch

/** Pages that show a shell badge; leaving one of them re-reads the badges. */
private val BADGE_PAGES = listOf(MailboxRoute::class, ProfileRoutes.liveChat)

/**
 * showReconnecting only toggles the chip. shellIdle gates three things: the tutorial overlay,
 * pending push links and the push permission prompt.
 */
@Composable
fun TxApp(
    showReconnecting: Boolean,
    shell: AppShellActions,
    shellIdle: Boolean = true,
    /** Current guided-tour stop; a stop on a tab page selects that tab. */
    tourStep: Int? = null,
) {
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // chartSymbol from this view model is passed to the drawer and to push-link handling, and
    // ProBar reads its own copy of the symbol from the same instance.
    val pro = hiltViewModel<ProShellViewModel>()
    val badgesVm = hiltViewModel<ShellBadgesViewModel>()
    val drawerVm = hiltViewModel<DrawerViewModel>()
    val practiceVm = hiltViewModel<PracticeViewModel>()
    val chartSymbol by pro.chartSymbol.collectAsStateWithLifecycle()
    val badges by badgesVm.state.collectAsStateWithLifecycle()

    // Log-out confirmation dialog shown over the shell.
    var confirmLogOut by rememberSaveable { mutableStateOf(false) }
    // drawerState.open() is a suspend call, so it runs in the composition's scope. The lambda is
    // remembered so its identity only changes with scope or drawerState.
    val openDrawer: () -> Unit = remember(scope, drawerState) { { scope.launch { drawerState.open() } } }
    // confirmLogOut only raises the confirmation flag, and the dialog below does the actual
    // log-out. The actions are rebuilt only when practiceVm or shell changes.
    val menuActions = remember(practiceVm, shell) {
        MenuActions(
            startPracticeTrade = practiceVm::startOrResume,
            startAppTour = shell.startAppTour,
            confirmLogOut = { confirmLogOut = true },
        )
    }

    // Re-read the badges whenever the app resumes or a badge page is left.
    LifecycleResumeEffect(badgesVm) {
        // The effect API requires a pause handler. Nothing needs undoing, so it is empty and a
        // refresh happens on every resume.
        badgesVm.refresh()
        onPauseOrDispose {}
    }
    RefreshBadgesOnLeave(navController, badgesVm)

    // A tour stop on a tab page selects that tab.
    TourScreenEffect(navController, tourStep)

    // The scaffold, and with it the tab bar, is the drawer's content, so the open drawer covers
    // the bar too.
    AppDrawer(
        drawerState = drawerState,
        navController = navController,
        chartSymbol = chartSymbol,
        viewModel = drawerVm,
        badges = badges,
        actions = menuActions,
    ) {
        Scaffold(
            containerColor = TxTheme.colors.bg,
            contentColor = TxTheme.colors.textPrimary,
            bottomBar = { ProBar(navController, pro, badges.menu) },
        ) { innerPadding ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    // Consumed so screens don't pad themselves a second time.
                    .consumeWindowInsets(innerPadding),
            ) {
                TxNavHost(navController, shell, badgesVm, menuActions, openDrawer)
                // "Reconnecting…" pill just under the app bar.
                ConnectionChip(
                    visible = showReconnecting,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = TxSize.appBar),
                )
                // Practice tutorial overlay, gated on the shell being idle.
                PracticeTutorialHost(
                    onOpenInstrument = { navController.navigateToProChartTab(it) },
                    ready = shellIdle,
                    onOpenTrade = { navController.navigateToPro(ProDestination.TRADE, null) },
                )
            }
        }
    }

    // onConfirmed clears the flag and also closes the drawer, so the shell is left closed after a
    // log-out started from the menu.
    LogOutConfirmation(
        visible = confirmLogOut,
        viewModel = drawerVm,
        onDismiss = { confirmLogOut = false },
        onConfirmed = {
            confirmLogOut = false
            scope.launch { drawerState.close() }
        },
    )
    // A tapped push link is opened once the shell is idle.
    PushLinkEffect(navController, chartSymbol, shellIdle)

    // The push prompt waits until the practice offer has been taken or declined.
    val practiceState by practiceVm.state.collectAsStateWithLifecycle()
    val practiceDemo by practiceVm.demo.collectAsStateWithLifecycle()
    // Null practice state holds the prompt back. With state present, the prompt is allowed only
    // when no practice is running and either the offer was made or demo is explicitly false. So
    // offered=false with demo null gives false, and offered=false with demo false gives true.
    val practiceIdle = practiceState?.let { !it.running && (it.offered || practiceDemo == false) } ?: false

    PushPermissionPrompt(enabled = shellIdle && practiceIdle)
}

/**
 * Opens a pending push deep link through [openAppLink] once [ready] is set,
 * then marks it consumed. External URLs go to the platform's URI handler.
 */
@Composable
private fun PushLinkEffect(
    navController: NavHostController,
    chartSymbol: String,
    ready: Boolean,
    viewModel: PushLinksViewModel = hiltViewModel(),
) {
    // pending is re-collected with the lifecycle, so a link that arrives while the app is stopped
    // is only seen after it starts again.
    val pending by viewModel.pending.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    // Keyed on pending and ready. A link that arrives while the shell is busy waits, and it reruns
    // once ready turns true. chartSymbol is not a key, so the value captured at launch is used.
    LaunchedEffect(pending, ready) {
        // Neither early return consumes the request, so it stays pending until it can be opened.
        val request = pending ?: return@LaunchedEffect
        if (!ready) return@LaunchedEffect
        navController.openAppLink(request.link, chartSymbol) { url ->
            try {
                uriHandler.openUri(url)
            } catch (_: IllegalArgumentException) {
                // Malformed URL; nothing is opened.
            } catch (_: ActivityNotFoundException) {
                // No handler installed.
            }
        }
        // Consumption happens after openAppLink returns, including when the external URL could not
        // be opened. The same request is therefore not tried again.
        viewModel.consumed(request)
    }
}

/**
 * Refreshes the badges whenever the visible badge page changes away from one
 * that was shown before.
 */
@Composable
private fun RefreshBadgesOnLeave(navController: NavHostController, badges: ShellBadgesViewModel) {
    val backStack by navController.currentBackStack.collectAsStateWithLifecycle()
    // An empty back stack gives a null top, which matches no badge page.
    val top = backStack.lastOrNull()?.destination
    val visibleBadgePage = BADGE_PAGES.firstOrNull { top?.hasRoute(it) == true }
    // Holds the badge page seen on the previous run, or null when the previous top was not a badge
    // page.
    var previous by remember { mutableStateOf<KClass<*>?>(null) }
    LaunchedEffect(visibleBadgePage) {
        // Refresh only when leaving a badge page. Mailbox to another screen changes the value from
        // Mailbox to null with previous non-null, so it refreshes. Mailbox straight to live chat
        // also refreshes. Entering a badge page from elsewhere does not, because previous is null.
        if (previous != null && previous != visibleBadgePage) badges.refresh()
        previous = visibleBadgePage
    }
}

/**
 * Selects the tab that the current tour stop highlights, so [coachMarkTarget]
 * has an anchor; other stops need no navigation.
 */
@Composable
private fun TourScreenEffect(navController: NavHostController, tourStep: Int?) {
    LaunchedEffect(tourStep) {
        // A null step skips navigation, and so does a step whose screenAt result is null. Only
        // quotes and menu stops switch tabs.
        when (ProTour.screenAt(tourStep ?: return@LaunchedEffect)) {
            TourScreen.QUOTES -> navController.tapProBar(ProDestination.QUOTES, null)
            TourScreen.MENU -> navController.tapProBar(ProDestination.MENU, null)
            null -> Unit
        }
    }
}

@Composable
private fun ProBar(navController: NavHostController, viewModel: ProShellViewModel, menuBadge: Int) {
    val backStack by navController.currentBackStack.collectAsStateWithLifecycle()
    // Each entry's route is mapped once per back-stack change, not on every recomposition.
    val routes = remember(backStack) { backStack.map { it.destination.knownRoute() } }
    val landscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // When ProBarRules gives no state for these routes and orientation, the bar is not drawn at
    // all.
    val bar = remember(routes, landscape) { ProBarRules.state(routes, landscape) } ?: return
    val current = bar.selected
    val tradeLabel by viewModel.tradeLabel.collectAsStateWithLifecycle()
    val chartSymbol by viewModel.chartSymbol.collectAsStateWithLifecycle()

    val direction = TxTheme.direction
    TxNavigationBar {
        ProDestination.entries.forEach { dest ->
            val trade = tradeLabel.takeIf { dest == ProDestination.TRADE }
            // The trade figure wins over everything else. The menu gets an unread description only
            // when its count is positive, and every other tab keeps its default semantics.
            val description = when {
                trade != null -> stringResource(
                    if (trade.isProfit) R.string.tab_trade_profit else R.string.tab_trade_balance,
                    trade.text,
                )
                dest == ProDestination.MENU && menuBadge > 0 ->
                    stringResource(R.string.tab_menu_unread, menuBadge)
                else -> null
            }
            TxNavigationBarItem(
                selected = dest == current,
                onClick = { navController.tapProBar(dest, chartSymbol) },
                icon = dest.icon,
                selectedIcon = dest.selectedIcon,
                // The trade tab's label is the live balance/profit figure,
                // colored by its direction.
                label = trade?.text ?: stringResource(dest.label),
                labelColor = when (trade?.direction) {
                    TickDirection.UP -> direction.up
                    TickDirection.DOWN -> direction.down
                    else -> null
                },
                badgeCount = if (dest == ProDestination.MENU) menuBadge else 0,
                // Hook for the tour's bar cutouts, plus a spoken description
                // where the tab carries a figure or an unread count.
                modifier = Modifier
                    .coachMarkTarget(dest.coachMarkId)
                    .then(
                        if (description == null) {
                            // The modifier chain stays unchanged when there is nothing to
                            // announce.
                            Modifier
                        } else {
                            Modifier.semantics {
                                contentDescription = description
                            }
                        },
                    ),
            )
        }
    }
}

/** The tour's hook id for each tab-bar item. */
private val ProDestination.coachMarkId: String
    get() = when (this) {
        // These strings are the anchors that coachMarkTarget registers, so renaming one moves it
        // out of the tour's reach. The when is exhaustive over the enum, so adding a destination
        // fails to compile until it gets an id.
        ProDestination.QUOTES -> "tab_quotes"
        ProDestination.CHARTS -> "tab_charts"
        ProDestination.TRADE -> "tab_trade"
        ProDestination.HISTORY -> "tab_history"
        ProDestination.MENU -> "tab_menu"
    }
