/*
 * Serializable request body carrying a demo top-up amount as a string.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DemoTopUpRequest(
    val amount: String,
)
