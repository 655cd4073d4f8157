/*
 * Serializable payload that names the account type and currency for a new trading account; the
 * other fields may be omitted.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTradingAccountRequest(
    val accountTypeId: String,
    val currency: String,
    val leverage: Int? = null,
    val confirmRisk: Boolean? = null,
    val nickname: String? = null,
)
