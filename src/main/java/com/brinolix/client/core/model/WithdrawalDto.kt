/*
 * Holds one withdrawal as a serializable value, keeping money amounts and timestamps as strings
 * and nesting DTOs for the method, payout account, tracker steps and status events.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so by default the generated serializer requires every field, nullable
 * ones included, when decoding.
 */
@Serializable
data class WithdrawalDto(
    val id: String,
    val reference: String,
    val walletId: String,
    val method: PaymentMethodRefDto,
    val amount: String,
    val currency: String,
    val fee: String,
    val netAmount: String,
    val status: WithdrawalStatus,
    val payoutAccount: PayoutAccountDto?,
    val maskedPayoutDetails: String,
    val rejectReason: String?,
    val slaDueAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val completedAt: String?,
    val steps: List<TrackerStepDto>,
    val timeline: List<StatusEventDto>,
)
