/*
 * Serializable deposit bonus record; only accountId and status are required, while missing
 * optional fields decode as null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DepositBonusDto(
    val accountId: String,
    val accountNumber: Long? = null,
    val status: String,
    val amount: String? = null,
    val remaining: String? = null,
    val reason: String? = null,
)
