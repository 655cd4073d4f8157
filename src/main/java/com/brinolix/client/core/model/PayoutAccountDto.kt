/*
 * Serializable payout account record with masked details, review status and default flag.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PayoutAccountDto(
    val id: String,
    val type: PayoutAccountType,
    val label: String,
    val maskedDetails: String,
    val status: PayoutAccountStatus,
    val rejectReason: String?,
    val isDefault: Boolean,
    val createdAt: String,
)
