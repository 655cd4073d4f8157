package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation destination for the withdrawal request screen.
 *
 * @param walletId Pre-selected wallet ID (nullable)
 */
@Serializable
data class WithdrawRoute(val walletId: String? = null)
