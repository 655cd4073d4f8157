/*
 * Decides, from a back stack reduced to route classes, whether the pro bar shows, which tab it
 * highlights, and what a tab tap pops and switches to. Tab routes come from the ProDestination
 * entries. Menu pages are other routes that keep the bar visible under whichever tab owns them.
 * Every function is pure: it takes the stack bottom-first, with null marking unrecognised entries.
 * The extension file feeds in the live controller stack and carries out the tap.
 */
package com.brinolix.client.navigation

import com.brinolix.client.feature.discover.navigation.DiscoverRoute
import com.brinolix.client.feature.discover.navigation.EconomicCalendarRoute
import com.brinolix.client.feature.fund.navigation.FundRoute
import com.brinolix.client.feature.fund.navigation.PayoutAccountsRoute
import com.brinolix.client.feature.fund.navigation.TransactionsRoute
import com.brinolix.client.feature.home.navigation.MailboxRoute
import com.brinolix.client.feature.profile.navigation.ProfileRoute
import com.brinolix.client.feature.profile.navigation.ProfileRoutes
import com.brinolix.client.feature.referrals.navigation.InviteFriendsRoute
import com.brinolix.client.feature.trade.navigation.JournalRoute
import com.brinolix.client.feature.trade.navigation.PerformanceRoute
import com.brinolix.client.feature.trade.navigation.PriceAlertsRoute
import com.brinolix.client.feature.trade.navigation.TerminalSettingsRoute

import kotlin.reflect.KClass

/** Pure rules for the pro bar: which tab is shown and what a tap does. */
object ProBarRules {
    /** Non-bar routes the bar can still belong to (Menu-owned). */
    val menuPages: Set<KClass<*>> = setOf(
        MailboxRoute::class,
        FundRoute::class,
        TransactionsRoute::class,
        PayoutAccountsRoute::class,
        DiscoverRoute::class,
        EconomicCalendarRoute::class,
        ProfileRoute::class,
        PerformanceRoute::class,
        PriceAlertsRoute::class,
        JournalRoute::class,
        TerminalSettingsRoute::class,
        InviteFriendsRoute::class,
    ) + ProfileRoutes.barPages

    /** Every route the bar rules recognise: the tab routes, then the menu pages. */
    val knownRoutes: List<KClass<*>> =
        ProDestination.entries.map { it.route } + menuPages

    /**
     * Matches a route by exact class equality against each ProDestination route, so a null or
     * non-tab route gives null.
     */
    fun tabOf(route: KClass<*>?): ProDestination? =
        route?.let { r -> ProDestination.entries.firstOrNull { it.route == r } }

    /**
     * The pure draw decision. [stack] is the flattened back stack (index 0 =
     * NavGraph, last = top), entries reduced to their known route classes
     * (null = unknown/transient).
     */
    fun state(stack: List<KClass<*>?>, landscape: Boolean): ProBarState? {
        // An empty stack hides the bar. A tab route on top highlights itself, except the charts
        // tab in landscape, which hides the bar.
        val top = stack.lastOrNull() ?: return null
        tabOf(top)?.let { root ->
            return if (root == ProDestination.CHARTS && landscape) null else ProBarState(root)
        }
        if (top !in menuPages) return null // overlay route: bar hidden
        // A menu page keeps the bar and highlights the nearest tab route below it. With no tab
        // below, the state carries null.
        return ProBarState(ownerTab(stack))
    }

    /** The tab owning the active stack — the nearest known tab route below. */
    fun ownerTab(stack: List<KClass<*>?>): ProDestination? =
        stack.lastOrNull { tabOf(it) != null }?.let(::tabOf)

    /**
     * Pop behavior at switch time: tapping a full bar returns the owner tab's
     * stack to its root before switching. The owner is the nearest tab route
     * below the top (null entries skipped) — its index tells us how many
     * entries to pop; that pop count does not depend on the tapped tab.
     */
    fun tap(stack: List<KClass<*>?>, tapped: ProDestination): ProBarTap {
        // For example, with a tab route at index 1 in a stack of four, pops = 4 - 1 - 1 = 2.
        // Tapping that same tab gives switchTo null, so only the pops run. With no tab route in
        // the stack, nothing is popped and the tapped tab is opened.
        val ownerIndex = stack.indexOfLast { tabOf(it) != null }
        if (ownerIndex < 0) return ProBarTap(pops = 0, switchTo = tapped)
        val owner = tabOf(stack[ownerIndex])
        // Same bar page → pop only (the back-to-root tap); different page →
        // pop the owner's stack AND the tap navigates to the target.
        return ProBarTap(
            pops = stack.size - 1 - ownerIndex,
            switchTo = tapped.takeIf { it != owner },
        )
    }
}
