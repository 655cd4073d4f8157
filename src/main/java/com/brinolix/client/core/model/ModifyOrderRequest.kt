package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Partial modification of an order. Every field defaults to [Patch.Keep]; a field left at
 * [Patch.Keep] is omitted from the encoded output.
 */
@Serializable
data class ModifyOrderRequest(
    val price: Patch<String> = Patch.Keep,
    val stopLoss: Patch<String?> = Patch.Keep,
    val takeProfit: Patch<String?> = Patch.Keep,
    val expiresAt: Patch<String?> = Patch.Keep,
)
