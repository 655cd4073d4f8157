package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** One end of a transfer: a wallet or trading account plus its id. */
@Serializable
data class TransferEndpointDto(
    val type: TransferEndpointType,
    val id: String,
)
