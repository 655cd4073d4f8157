/*
 * Serializable enumeration of risk warning codes covering stop loss and margin.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RiskWarningCode {
    NO_STOP_LOSS,
    MARGIN_LEVEL_LOW,
    MARGIN_LEVEL_NEAR_CALL,
    HIGH_MARGIN_USAGE,
    UNKNOWN
}
