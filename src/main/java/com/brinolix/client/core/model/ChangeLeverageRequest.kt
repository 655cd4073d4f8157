/*
 * Serializable request holding the new leverage value and a risk-confirmation flag.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangeLeverageRequest(
    val leverage: Int,
    val confirmRisk: Boolean
)
