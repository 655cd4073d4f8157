/*
 * Serializable singleton route with no fields, so every navigation to it is identical.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ProMenuRoute
