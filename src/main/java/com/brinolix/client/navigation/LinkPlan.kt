package com.brinolix.client.navigation

/**
 * Where an in-app link lands: an over-menu page ([OverMenu]), a tab root ([Tab]), a path inside the
 * Trade tab ([TradeTab]), a chart ([Chart]) or an external URL ([External]).
 */
sealed interface LinkPlan {
    data class OverMenu(
        val page: AppPage,
        val path: String? = null,
        val profilePath: String? = null,
    ) : LinkPlan

    data class Tab(val tab: ProDestination) : LinkPlan

    data class TradeTab(val path: String) : LinkPlan

    data class Chart(val symbol: String) : LinkPlan

    data class External(val url: String) : LinkPlan
}
