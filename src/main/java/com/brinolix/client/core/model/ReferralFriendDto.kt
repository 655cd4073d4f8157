/*
 * Holds one referred friend as a serializable value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from decoded input, and lots and commission stay strings.
 */
@Serializable
data class ReferralFriendDto(
    val id: String,
    val name: String,
    val email: String,
    val joinedAt: String,
    val status: ReferralFriendStatus = ReferralFriendStatus.REGISTERED,
    val lots: String = "0",
    val commission: String = "0",
    val currency: String = "USD",
    val onHold: Boolean = false
)
