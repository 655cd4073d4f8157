/*
 * Serializable data object route with no parameters to encode or pass.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ProQuotesRoute
