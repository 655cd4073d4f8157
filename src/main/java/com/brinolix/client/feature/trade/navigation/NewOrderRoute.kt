/*
 * Serializable value that requires a symbol; volume, type and price default to null and pending to
 * false.
 */
package com.brinolix.client.feature.trade.navigation

import kotlinx.serialization.Serializable

@Serializable
data class NewOrderRoute(
    val symbol: String,
    val volume: String? = null,
    val pending: Boolean = false,
    val type: String? = null,
    val price: String? = null
)
