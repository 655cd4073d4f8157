/*
 * Parameterless serializable route; data object gives it readable toString and equality.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ProTradeRoute
