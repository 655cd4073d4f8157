/*
 * Lists the four states that a serialized account closure request can report.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class AccountClosureStatus {
    PENDING,
    APPROVED,
    REJECTED,
    CANCELLED,
}
