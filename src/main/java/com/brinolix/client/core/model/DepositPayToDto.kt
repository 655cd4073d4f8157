/*
 * Serializable deposit target: an address, plus an optional QR file id defaulting to null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DepositPayToDto(
    val address: String,
    val qrFileId: String? = null,
)
