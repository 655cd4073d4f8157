/*
 * Names where a commission came from; an item without a source decodes as REFERRAL.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ReferralCommissionSource {
    REFERRAL,
    PARTNER,
}
