/*
 * Serializable request holding stop-loss, take-profit and trailing-stop changes, each a Patch
 * defaulting to Patch.Keep.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ModifyPositionRequest(
    val stopLoss: Patch<String?> = Patch.Keep,
    val takeProfit: Patch<String?> = Patch.Keep,
    val trailingStopPoints: Patch<Int?> = Patch.Keep,
)
