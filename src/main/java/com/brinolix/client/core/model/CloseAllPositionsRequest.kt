package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Request to close positions. All fields are optional.
 */
@Serializable
data class CloseAllPositionsRequest(
    val symbol: String? = null,
    val side: OrderSide? = null,
    val filter: CloseAllFilter? = null,
)
