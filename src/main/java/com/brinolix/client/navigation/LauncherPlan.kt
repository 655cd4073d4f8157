package com.brinolix.client.navigation

/** Where a launcher deep link lands. */
sealed interface LauncherPlan {
    /** Open the new-order ticket pre-filled with [symbol]. */
    data class NewOrder(val symbol: String) : LauncherPlan

    /** A resolved in-app link plan. */
    data class Link(val plan: LinkPlan) : LauncherPlan
}
