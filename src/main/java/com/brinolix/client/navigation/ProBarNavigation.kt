/*
 * Connects ProBarRules to a live NavHostController. Each destination maps to the first known route
 * class it matches, the back stack is reduced to those classes, and a tap first pops and then
 * navigates.
 */
package com.brinolix.client.navigation

import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController

import kotlin.reflect.KClass

/** The routed destination's concrete class (null = unknown/transient). */
fun NavDestination.knownRoute(): KClass<*>? =
    ProBarRules.knownRoutes.firstOrNull { hasRoute(it) }

/** The whole back stack, as known route classes. */
fun NavHostController.knownRouteStack(): List<KClass<*>?> =
    currentBackStack.value.map { it.destination.knownRoute() }

/** Executes a bar tap: pop the owner's stack back to root, then switch. */
fun NavHostController.tapProBar(tab: ProDestination, chartSymbol: String?) {
    val tap = ProBarRules.tap(knownRouteStack(), tab)
    for (i in 0 until tap.pops) {
        // Popping stops early once the stack has a single entry left or popBackStack fails, so a
        // shorter stack than expected is tolerated.
        if (previousBackStackEntry == null || !popBackStack()) break
    }
    tap.switchTo?.let { navigateToPro(it, chartSymbol) }
}
