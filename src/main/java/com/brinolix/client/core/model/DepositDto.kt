/*
 * Holds one deposit as it is decoded with kotlinx.serialization, keeping amounts, fee and
 * timestamps as strings, plus tracker steps and a status timeline.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only payTo and bonus have defaults, so under default Json settings every other key must be
 * present in the input, even when its value is null.
 */
@Serializable
data class DepositDto(
    val id: String,
    val reference: String,
    val walletId: String,
    val method: PaymentMethodRefDto,
    val amount: String,
    val currency: String,
    val fee: String,
    val amountCredited: String?,
    val status: DepositStatus,
    val instructions: String?,
    val redirectUrl: String?,
    val payTo: DepositPayToDto? = null,
    val bonus: DepositBonusDto? = null,
    val proofFileId: String?,
    val rejectReason: String?,
    val expiresAt: String?,
    val slaDueAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val completedAt: String?,
    val steps: List<TrackerStepDto>,
    val timeline: List<StatusEventDto>,
)
