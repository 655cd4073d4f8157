/*
 * Serializable change of a copy-trading follow's status (ACTIVE or PAUSED).
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCopyFollowRequest(val status: String)
