/*
 * Serializable singleton route object that carries no arguments or state.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object TerminalSettingsRoute
