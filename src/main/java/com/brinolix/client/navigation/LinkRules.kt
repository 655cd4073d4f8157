package com.brinolix.client.navigation

import com.brinolix.client.feature.home.links.AppLinkTarget

/**
 * Maps a parsed in-app link to a [LinkPlan]. Pure and side-effect free: it only decides where a link
 * should land.
 *
 * - Non-tab views -> [LinkPlan.OverMenu].
 * - Trade sub-sections with an id -> [LinkPlan.TradeTab].
 * - Tab roots / unmatched trade paths -> [LinkPlan.Tab] (switch to that tab's root).
 * - Two-segment trade paths -> a chart [LinkPlan.Chart].
 */
internal object LinkRules {
    fun plan(target: AppLinkTarget?): LinkPlan = when (target) {
        is AppLinkTarget.External -> LinkPlan.External(target.url)
        AppLinkTarget.Home -> LinkPlan.Tab(ProDestination.MENU)
        null, AppLinkTarget.Notifications -> LinkPlan.OverMenu(AppPage.MAILBOX)
        AppLinkTarget.Referral -> LinkPlan.OverMenu(AppPage.INVITE_FRIENDS)
        is AppLinkTarget.Fund -> fund(target.path)
        is AppLinkTarget.Trade -> trade(target.path)
        is AppLinkTarget.Discover -> LinkPlan.OverMenu(
            AppPage.DISCOVER,
            target.path.takeIf { it.segments().size >= 2 },
        )
        AppLinkTarget.Profile -> LinkPlan.OverMenu(AppPage.PROFILE)
        is AppLinkTarget.ProfilePath -> LinkPlan.OverMenu(AppPage.PROFILE, profilePath = target.path)
    }

    private fun fund(path: String): LinkPlan {
        val segments = path.segments()
        return when {
            segments.size < 2 -> LinkPlan.OverMenu(AppPage.DEPOSIT)
            segments[1] == "transactions" && segments.size == 2 -> LinkPlan.OverMenu(AppPage.TRANSACTIONS)
            segments[1] == "payout-accounts" && segments.size == 2 -> LinkPlan.OverMenu(AppPage.PAYMENT_DETAILS)
            else -> LinkPlan.OverMenu(AppPage.DEPOSIT, path)
        }
    }

    private fun trade(path: String): LinkPlan {
        val segments = path.segments()
        return when {
            segments.size < 2 -> LinkPlan.Tab(ProDestination.TRADE)
            segments.size == 2 && segments[1] == "alerts" -> LinkPlan.OverMenu(AppPage.PRICE_ALERTS)
            segments.size == 3 && segments[1] in TRADE_TAB_LINKS -> LinkPlan.TradeTab(path)
            segments.size == 2 -> LinkPlan.Chart(segments[1].uppercase())
            else -> LinkPlan.Tab(ProDestination.TRADE)
        }
    }

    /**
     * Rebuilds the in-app path of a link that uses [appScheme] from its host and path parts; null for
     * any other scheme.
     */
    fun pathOfExternalLink(scheme: String?, host: String?, path: String?, appScheme: String): String? {
        if (scheme == null || !scheme.equals(appScheme, ignoreCase = true)) return null
        val parts = listOfNotNull(host?.trim('/'), path?.trim('/')).filter { it.isNotEmpty() }
        return "/" + parts.joinToString("/")
    }

    private fun String.segments(): List<String> = substringBefore('?').split('/').filter { it.isNotEmpty() }

    /** The trade sub-sections whose three-segment paths stay inside the Trade tab. */
    private val TRADE_TAB_LINKS = setOf("positions", "orders", "accounts")
}
