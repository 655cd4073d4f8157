/*
 * Serializable value carrying a single depositId string, compared by value as a data class.
 */
package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DepositDetailRoute(val depositId: String)
