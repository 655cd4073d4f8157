/*
 * Lists commission states; an item without a status decodes as ACCRUED.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ReferralCommissionStatus {
    ACCRUED,
    HELD,
    RELEASED,
    PAID,
    REJECTED,
}
