package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Wallet data transfer object. */
@Serializable
data class WalletDto(
    val id: String,
    val currency: String,
    val available: String,
    val pendingWithdrawals: String,
    val status: WalletStatus,
    val updatedAt: String,
)
