/*
 * Serializable life-cycle state of an order: pending until it is filled, cancelled, expired or
 * rejected.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class OrderStatus {
    PENDING,
    FILLED,
    CANCELLED,
    EXPIRED,
    REJECTED
}
