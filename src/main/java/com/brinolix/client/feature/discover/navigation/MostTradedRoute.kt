/*
 * Serializable destination with no arguments; equals, hashCode and toString come from the data
 * object.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data object MostTradedRoute
