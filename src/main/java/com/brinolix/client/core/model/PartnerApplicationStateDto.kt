/*
 * Serializable partner application state whose fields all have defaults, so absent properties
 * decode as false or null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PartnerApplicationStateDto(
    val isPartner: Boolean = false,
    val canApply: Boolean = false,
    val application: PartnerApplicationDto? = null,
)
