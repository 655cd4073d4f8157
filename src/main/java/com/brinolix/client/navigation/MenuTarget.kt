package com.brinolix.client.navigation

/**
 * Closed set of places a menu row leads: one catalog page carrying an AppPage, or one of four
 * fixed actions, so a when over it can be exhaustive.
 */
sealed interface MenuTarget {
    /** Opens a new order. */
    data object NewOrder : MenuTarget

    /** Navigates to a catalog page. */
    data class Page(val page: AppPage) : MenuTarget

    /** Starts a practice trade. */
    data object PracticeTrade : MenuTarget

    /** Starts the app tour. */
    data object AppTour : MenuTarget

    /** Logs out. */
    data object LogOut : MenuTarget
}
