package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Request to close the client account.
 */
@Serializable
data class CloseAccountRequest(
    val reason: String,
    val comment: String? = null,
    val deletePersonalData: Boolean,
)
