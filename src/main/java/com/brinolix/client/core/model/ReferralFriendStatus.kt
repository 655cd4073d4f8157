/*
 * Serializable statuses of a referred friend, encoded by their constant names.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ReferralFriendStatus { REGISTERED, VERIFIED, FUNDED, TRADING }
