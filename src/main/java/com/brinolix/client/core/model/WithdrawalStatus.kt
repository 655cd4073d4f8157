/*
 * Serializable enum of seven withdrawal states, each encoded by its constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Withdrawal status. */
@Serializable
enum class WithdrawalStatus {
    REQUESTED,
    APPROVED,
    PROCESSING,
    COMPLETED,
    REJECTED,
    CANCELLED,
    FAILED,
}
