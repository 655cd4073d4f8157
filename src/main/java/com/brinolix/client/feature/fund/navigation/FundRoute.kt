/*
 * Stateless serializable singleton; being a data object, it gets a readable toString and value
 * equality.
 */
package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

@Serializable
data object FundRoute
