/*
 * Serializable set of deposit states, each encoded by its constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class DepositStatus {
    AWAITING_PAYMENT,
    UNDER_REVIEW,
    COMPLETED,
    REJECTED,
    CANCELLED,
    EXPIRED,
    FAILED,
}
