/*
 * Serializable value with a direction string that falls back to "BOTH" when omitted.
 */
package com.brinolix.client.feature.discover.navigation

import kotlinx.serialization.Serializable

@Serializable
data class TopMoversRoute(val direction: String = "BOTH")
