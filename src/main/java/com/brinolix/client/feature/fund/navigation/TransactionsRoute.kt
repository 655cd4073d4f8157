package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation destination for the transaction history screen.
 *
 * Uses kotlinx.serialization for type-safe Navigation Compose navigation.
 */
@Serializable
data object TransactionsRoute
