/*
 * Lists the verification states a payout account can be in, serialized by constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PayoutAccountStatus {
    PENDING_VERIFICATION,
    VERIFIED,
    REJECTED
}
