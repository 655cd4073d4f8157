/*
 * Serializable request body carrying only the currency for a new wallet.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateWalletRequest(
    val currency: String,
)
