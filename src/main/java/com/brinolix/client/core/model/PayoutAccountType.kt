/*
 * Enumerates the kinds of payout destination, serialized as their constant names.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PayoutAccountType {
    BANK_ACCOUNT,
    E_WALLET,
    CRYPTO_WALLET,
    CARD
}
