/*
 * Serializable route holding a symbol and a back flag, default false.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ProChartRoute(
    val symbol: String,
    val back: Boolean = false,
)
