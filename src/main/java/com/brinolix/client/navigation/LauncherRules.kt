package com.brinolix.client.navigation

import com.brinolix.client.feature.widgets.links.LauncherTarget

/**
 * Maps a launcher target to a [LauncherPlan]:
 * - a new-order target opens the order ticket,
 * - every other target maps to a tab, a trade-tab path, a chart or an over-menu page.
 *
 * Pure and side-effect free.
 */
internal object LauncherRules {
    fun plan(target: LauncherTarget): LauncherPlan = when (target) {
        is LauncherTarget.NewOrder -> LauncherPlan.NewOrder(target.symbol)
        is LauncherTarget.Instrument -> LauncherPlan.Link(LinkPlan.Chart(target.symbol))
        is LauncherTarget.Positions -> LauncherPlan.Link(
            target.accountId?.let { LinkPlan.TradeTab("/trade/accounts/$it") }
                ?: LinkPlan.Tab(ProDestination.TRADE),
        )
        LauncherTarget.Quotes -> LauncherPlan.Link(LinkPlan.Tab(ProDestination.QUOTES))
        LauncherTarget.Account -> LauncherPlan.Link(LinkPlan.Tab(ProDestination.TRADE))
        LauncherTarget.Deposit -> LauncherPlan.Link(LinkPlan.OverMenu(AppPage.DEPOSIT))
    }
}
