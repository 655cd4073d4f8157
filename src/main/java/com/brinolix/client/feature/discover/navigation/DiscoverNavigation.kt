/*
 * Registers the Discover tab's navigation: two NavController extensions open the hub or the
 * calendar, and discoverScreen adds one composable destination for each type-safe route. The hub
 * destination builds a DiscoverActions bundle of remembered lambdas, each turning a UI argument
 * (enum, id, slug, category) into a route object and pushing it. Detail destinations get a back
 * handler plus the caller's onOpenInstrument and onSignIn, so leaving the tab for an instrument or
 * sign-in stays the caller's job. Deep links are attached only to the hub and the calendar, and
 * only when a scheme is given.
 */
package com.brinolix.client.feature.discover.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.feature.discover.DiscoverActions
import com.brinolix.client.feature.discover.DiscoverScreen
import com.brinolix.client.feature.discover.articles.ArticleScreen
import com.brinolix.client.feature.discover.articles.ArticlesScreen
import com.brinolix.client.feature.discover.calendar.EconomicCalendarScreen
import com.brinolix.client.feature.discover.calendar.EventRemindersScreen
import com.brinolix.client.feature.discover.movers.MostTradedScreen
import com.brinolix.client.feature.discover.movers.TopMoversScreen
import com.brinolix.client.feature.discover.signals.SignalDetailScreen
import com.brinolix.client.feature.discover.signals.SignalsScreen

/** Navigate to the Discover tab. */
fun NavController.navigateToDiscover(navOptions: NavOptions? = null) =
    navigate(route = DiscoverRoute, navOptions = navOptions)

/** Open the Economic Calendar. */
fun NavController.navigateToEconomicCalendar() =
    navigate(route = EconomicCalendarRoute()) { launchSingleTop = true }

/**
 * Registers the Discover tab graph: the Discover hub and its detail screens
 * (signals, economic calendar, event reminders, articles and movers).
 * `onOpenInstrument` is passed through to the screens that open an instrument.
 *
 * [deepLinkScheme], when non-null, wires deep links under `<scheme>://discover`
 * for the Discover hub and the economic calendar
 * (`<scheme>://discover/calendar[/{eventId}]`). Null leaves the routes
 * without deep links.
 */
fun NavGraphBuilder.discoverScreen(
    navController: NavController,
    onOpenInstrument: (String) -> Unit,
    onSignIn: () -> Unit,
    deepLinkScheme: String? = null,
) {
    // Deep-link base; null when no scheme is given.
    val discover = deepLinkScheme?.let { scheme ->
        "$scheme://discover"
    }
    val discoverDeepLinks =
        if (discover != null) listOf(navDeepLink<DiscoverRoute>(basePath = discover) {})
        else emptyList()
    composable<DiscoverRoute>(deepLinks = discoverDeepLinks) {
        // Each callback is remembered with navController as its key, so the same lambda instance
        // survives recomposition and DiscoverScreen isn't handed new parameters each time; a
        // different controller produces fresh lambdas.
        val onOpenMostTraded = remember(navController) { { navController.navigate(MostTradedRoute) } }
        // The direction travels as its name string, so renaming a MoverDirection constant changes
        // the route argument the movers screen receives.
        val onOpenTopMovers =
            remember(navController) { { direction: MoverDirection -> navController.navigate(TopMoversRoute(direction.name)) } }
        // A null category passes through as a null SignalsRoute field, and only a non-null one is
        // sent as its name.
        val onOpenSignals =
            remember(navController) { { category: InstrumentCategory? -> navController.navigate(SignalsRoute(category?.name)) } }
        val onOpenSignal = remember(navController) { { id: String -> navController.navigate(SignalDetailRoute(id)) } }
        val onOpenCalendar = remember(navController) { { navController.navigate(EconomicCalendarRoute()) } }
        val onOpenArticles =
            remember(navController) {
                { kind: ArticleKind, category: InstrumentCategory? ->
                    navController.navigate(ArticlesRoute(kind = kind.name, category = category?.name))
                }
            }
        val onOpenArticle = remember(navController) { { slug: String -> navController.navigate(ArticleRoute(slug)) } }
        // DiscoverActions is rebuilt whenever this destination recomposes, but the lambdas inside
        // are remembered instances, so only the caller's onSignIn and onOpenInstrument can differ
        // from one build to the next.
        val actions =
            DiscoverActions(
                onSignIn = onSignIn,
                onOpenInstrument = onOpenInstrument,
                onOpenMostTraded = onOpenMostTraded,
                onOpenMovers = onOpenTopMovers,
                onOpenSignals = onOpenSignals,
                onOpenSignal = onOpenSignal,
                onOpenCalendar = onOpenCalendar,
                onOpenArticles = onOpenArticles,
                onOpenArticle = onOpenArticle,
            )
        // The hub pops the top back-stack entry directly, while every detail screen below uses
        // navigateUp.
        DiscoverScreen(
            actions = actions,
            // Back pops the Discover stack.
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
    // All signals (optionally category-filtered) → a signal's detail.
    composable<SignalsRoute> {
        SignalsScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenSignal = remember(navController) { { id: String -> navController.navigate(SignalDetailRoute(id)) } },
            onSignIn = onSignIn,
        )
    }
    // A signal's detail → its instrument.
    composable<SignalDetailRoute> {
        SignalDetailScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenInstrument = onOpenInstrument,
            onSignIn = onSignIn,
        )
    }
    // Economic calendar, with an optional `{eventId}` deep link.
    val calendarDeepLinks =
        if (discover != null)
            // Two links: the typed one under "<scheme>://discover/calendar" opens the calendar
            // with the route's own fields, and the literal pattern adds an eventId path segment,
            // whose placeholder name must match EconomicCalendarRoute's eventId for toRoute to
            // fill it.
            listOf(
                navDeepLink<EconomicCalendarRoute>(basePath = "$discover/calendar") {},
                navDeepLink { uriPattern = "$discover/calendar/{eventId}" },
            )
        else emptyList()
    // toRoute decodes the route from the entry's arguments whether it was pushed by navigate or
    // matched by a deep link, so an opening with no event id leaves eventId as
    // EconomicCalendarRoute() sets it.
    composable<EconomicCalendarRoute>(deepLinks = calendarDeepLinks) { entry ->
        val route = entry.toRoute<EconomicCalendarRoute>()
        EconomicCalendarScreen(
            initialEventId = route.eventId,
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenReminders =
                remember(navController) { { navController.navigate(EventRemindersRoute) } },
            onSignIn = onSignIn,
        )
    }
    // Event reminders → back to (or open) the economic calendar.
    composable<EventRemindersRoute> {
        EventRemindersScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenCalendar =
                remember(navController) {
                    {
                        // With a stack of Discover, Calendar, Reminders, popping to the calendar
                        // with inclusive set to false removes Reminders, keeps Calendar on top and
                        // returns true, so nothing new is pushed.
                        if (!navController.popBackStack<EconomicCalendarRoute>(inclusive = false)) {
                            // When no calendar entry is on the stack, popBackStack returns false
                            // and leaves the stack as it was, so a new calendar is pushed on top
                            // of Reminders.
                            navController.navigate(EconomicCalendarRoute())
                        }
                    }
                },
            onSignIn = onSignIn,
        )
    }
    // Article list → one article.
    composable<ArticlesRoute> {
        // The hub and this list both push ArticleRoute with a slug, so a single article
        // destination serves both ways in.
        ArticlesScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenArticle = remember(navController) { { slug: String -> navController.navigate(ArticleRoute(slug)) } },
        )
    }
    // One article → the instrument it's about.
    composable<ArticleRoute> {
        ArticleScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenInstrument = onOpenInstrument,
        )
    }
    // "See all" mover lists → an instrument.
    composable<TopMoversRoute> {
        TopMoversScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenInstrument = onOpenInstrument,
        )
    }
    // Built the same way as the top-movers list, but MostTradedRoute is pushed as a bare object
    // and carries no direction.
    composable<MostTradedRoute> {
        MostTradedScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onOpenInstrument = onOpenInstrument,
        )
    }
}
