/*
 * Turns an app link string into navigation on the NavHostController. openAppLink stops if
 * openLauncherLink reports true. Otherwise AppLinks.resolve and LinkRules.plan produce a LinkPlan,
 * and openLinkPlan sends it to the external opener, a dock tab, a chart, or a page over the menu.
 * The deep-link helpers share appUri and check the graph before navigating, returning false so
 * callers can fall back.
 */
package com.brinolix.client.navigation

import android.net.Uri
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import com.brinolix.client.BuildConfig
import com.brinolix.client.feature.home.links.AppLinks
import com.brinolix.client.feature.profile.navigation.navigateToProfileLink
import com.brinolix.client.feature.trade.navigation.navigateToProChartTab

/**
 * Opens an app link: launcher links are handled first, everything else goes
 * through the LinkPlan for the resolved link.
 */
fun NavHostController.openAppLink(link: String, chartSymbol: String? = null, openExternal: (String) -> Unit) {
    if (openLauncherLink(link, chartSymbol)) return
    openLinkPlan(LinkRules.plan(AppLinks.resolve(link)), chartSymbol, openExternal)
}

/** Execute one planned link. */
fun NavHostController.openLinkPlan(plan: LinkPlan, chartSymbol: String?, openExternal: (String) -> Unit) {
    // TradeTab falls back to the plain Trade tab when its path has no matching deep link. OverMenu
    // tries path, then profilePath, and opens the page itself only if neither navigated; the
    // short-circuit || stops at the first success.
    when (plan) {
        is LinkPlan.External -> openExternal(plan.url)
        is LinkPlan.Tab -> tapProBar(plan.tab, chartSymbol)
        is LinkPlan.TradeTab -> if (!openTabLink(plan.path)) tapProBar(ProDestination.TRADE, chartSymbol)
        is LinkPlan.Chart -> navigateToProChartTab(plan.symbol)
        is LinkPlan.OverMenu -> openOverMenu {
            val opened = (plan.path != null && navigateToAppPath(plan.path)) ||
                (plan.profilePath != null && navigateToProfileLink(plan.profilePath))
            if (!opened) openAppPage(plan.page)
        }
    }
}

/** Tab deep link → its route, popping up to the start destination with saved state. */
fun NavHostController.openTabLink(path: String): Boolean {
    val uri = appUri(path) ?: return false
    // Checked first because navigate with a URI the graph cannot match throws, while returning
    // false lets openLinkPlan fall back.
    if (!graph.hasDeepLink(uri)) return false
    navigate(
        NavDeepLinkRequest.Builder.fromUri(uri).build(),
        navOptions {
            popUpTo(graph.findStartDestination().id) { saveState = true }
        },
    )
    return true
}

/** A link path → the same page if the graph has a deep link for it. */
fun NavHostController.navigateToAppPath(path: String): Boolean {
    val uri = appUri(path) ?: return false
    if (!graph.hasDeepLink(uri)) return false
    navigate(uri)
    return true
}

/** Query dropped; two or more non-empty path segments become an app URI in the app's link scheme. */
private fun appUri(path: String): Uri? =
    path.substringBefore('?').split('/').filter(String::isNotEmpty)
        ?.takeIf { it.size >= 2 }
        ?.let { Uri.parse("${BuildConfig.DEEP_LINK_SCHEME}://${it.joinToString("/")}") }
