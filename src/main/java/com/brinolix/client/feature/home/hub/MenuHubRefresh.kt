package com.brinolix.client.feature.home.hub

/**
 * Pull-to-refresh state for the menu hub.
 *
 * [refreshing] drives the pull-to-refresh spinner; [refresh] starts a refresh.
 */
data class MenuHubRefresh(
    val refreshing: Boolean,
    val refresh: () -> Unit,
)
