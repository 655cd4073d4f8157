/*
 * Serializable value pairing walletId and methodId; both strings are required and neither has a
 * default.
 */
package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DepositFormRoute(val walletId: String, val methodId: String)
