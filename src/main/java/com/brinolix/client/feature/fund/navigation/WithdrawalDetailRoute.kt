package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation destination for the withdrawal detail / cancel screen.
 *
 * @param withdrawalId ID of the withdrawal record to display
 */
@Serializable
data class WithdrawalDetailRoute(val withdrawalId: String)
