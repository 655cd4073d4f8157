/*
 * Serializable enum marking a wallet as either active or frozen.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Wallet status. */
@Serializable
enum class WalletStatus {
    ACTIVE,
    FROZEN,
}
