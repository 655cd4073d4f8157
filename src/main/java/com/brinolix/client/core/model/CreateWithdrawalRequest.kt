/*
 * Serializable withdrawal request tying a challenge id and code to wallet, method and amount;
 * payout account and extra fields default to null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateWithdrawalRequest(
    val challengeId: String,
    val code: String,
    val walletId: String,
    val methodId: String,
    val amount: String,
    val payoutAccountId: String? = null,
    val fields: Map<String, String>? = null,
)
