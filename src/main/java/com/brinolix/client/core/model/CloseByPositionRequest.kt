/*
 * Serializable request that carries the id of the position to close against.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseByPositionRequest(val byPositionId: String)
