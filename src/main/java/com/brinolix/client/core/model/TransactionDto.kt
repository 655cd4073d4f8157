/*
 * Holds one transaction record decoded by kotlinx.serialization, with amount and fee kept as
 * strings and nullable links to the wallet, trading account, deposit, withdrawal or transfer
 * involved.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings every key must appear in the input,
 * though the nullable ones may be null.
 */
@Serializable
data class TransactionDto(
    val id: String,
    val reference: String,
    val type: TransactionType,
    val status: TransactionStatus,
    val direction: MoneyDirection,
    val amount: String,
    val currency: String,
    val fee: String,
    val description: String,
    val walletId: String?,
    val tradingAccountId: String?,
    val depositId: String?,
    val withdrawalId: String?,
    val transferId: String?,
    val createdAt: String,
    val completedAt: String?
)
