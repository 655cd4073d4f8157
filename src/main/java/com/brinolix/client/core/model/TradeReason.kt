/*
 * Serializable enum of trade reasons; renaming a constant changes its encoded name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TradeReason {
    CLIENT,
    ADMIN,
    STOP_LOSS,
    TAKE_PROFIT,
    STOP_OUT,
}
