/*
 * Serializable two-level grade; the declaration order makes compareTo rank DANGER above WARNING.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RiskSeverity {
    WARNING,
    DANGER,
}
