package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation destination for the inter-wallet transfer screen.
 *
 * Uses kotlinx.serialization for type-safe Navigation Compose.
 *
 * @param walletId Pre-filled source wallet ID, or null if none is given.
 */
@Serializable
data class TransferRoute(
    val walletId: String? = null,
)
