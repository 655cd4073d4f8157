/*
 * Enumerates the kinds of transaction, from deposits and withdrawals to commissions, serialized by
 * their constant names.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TransactionType {
    DEPOSIT,
    WITHDRAWAL,
    TRANSFER,
    ADJUSTMENT,
    CREDIT,
    PARTNER_COMMISSION,
    REFERRAL_COMMISSION
}
