/*
 * Serializable payload that moves an amount, held as a string, from one transfer endpoint to
 * another.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTransferRequest(
    val from: TransferEndpointDto,
    val to: TransferEndpointDto,
    val amount: String,
)
