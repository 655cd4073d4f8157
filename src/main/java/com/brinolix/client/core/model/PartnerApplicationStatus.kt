/*
 * Serializable set of partner application statuses, encoded by constant name unless configured
 * otherwise.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PartnerApplicationStatus {
    PENDING,
    APPROVED,
    REJECTED,
}
