package com.brinolix.client.navigation

import androidx.navigation.NavHostController
import com.brinolix.client.feature.trade.navigation.NewOrderRoute
import com.brinolix.client.feature.widgets.links.LauncherLinks

/**
 * Opens a launcher deep link: a new-order target opens the order ticket, every other target goes
 * through the in-app link plan. Returns whether the link was recognized.
 */
fun NavHostController.openLauncherLink(link: String, chartSymbol: String?): Boolean {
    val target = LauncherLinks.parse(link) ?: return false
    return when (val plan = LauncherRules.plan(target)) {
        is LauncherPlan.NewOrder -> {
            navigate(NewOrderRoute(plan.symbol))
            true
        }

        is LauncherPlan.Link -> {
            openLinkPlan(plan.plan, chartSymbol) { }
            true
        }
    }
}
