/*
 * Serializable route without arguments, declared as a single data object instance.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data object ProHistoryRoute
