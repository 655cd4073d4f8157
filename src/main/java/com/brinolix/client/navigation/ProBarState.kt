package com.brinolix.client.navigation

/** Which Pro bottom-bar tab is highlighted right now. */
data class ProBarState(
    /** The selected tab, or null when none is. */
    val selected: ProDestination?,
)
