package com.brinolix.client.navigation

/**
 * Menu actions that are not plain navigation: logging out, the practice trade and the in-app tour.
 */
class MenuActions(
    val startPracticeTrade: () -> Unit,
    val startAppTour: () -> Unit,
    val confirmLogOut: () -> Unit,
)
