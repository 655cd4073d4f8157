/*
 * Holds a client's deposit, withdrawal and real-trading permissions, account and funding status,
 * profile completion, pending consent documents and next steps.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization decoding fails if any field is missing from
 * the input.
 */
@Serializable
data class ClientFlagsDto(
    val canDeposit: Boolean,
    val canWithdraw: Boolean,
    val canTradeReal: Boolean,
    val hasRealAccount: Boolean,
    val hasFunded: Boolean,
    val profileCompletionPercent: Int,
    val pendingConsentDocumentIds: List<String>,
    val nextSteps: List<NextStep>,
)
