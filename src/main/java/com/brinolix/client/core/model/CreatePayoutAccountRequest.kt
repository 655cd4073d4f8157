/*
 * Request body for creating a payout account, serializable with kotlinx.serialization.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Callers may omit isDefault, which then stays null.
 */
@Serializable
data class CreatePayoutAccountRequest(
    val type: PayoutAccountType,
    val label: String,
    val details: Map<String, String>,
    val isDefault: Boolean? = null
)
