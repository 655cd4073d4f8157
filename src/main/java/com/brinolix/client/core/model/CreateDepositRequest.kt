/*
 * Serializable deposit request body; the fields and bonusAccountId values default to null when
 * omitted.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateDepositRequest(
    val walletId: String,
    val methodId: String,
    val amount: String,
    val fields: Map<String, String>? = null,
    val bonusAccountId: String? = null,
)
