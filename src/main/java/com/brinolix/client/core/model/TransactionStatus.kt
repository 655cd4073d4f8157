/*
 * Lists the lifecycle states of a transaction; kotlinx.serialization encodes each one by its
 * constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TransactionStatus {
    PENDING,
    PROCESSING,
    COMPLETED,
    REJECTED,
    CANCELLED,
    FAILED,
    EXPIRED
}
