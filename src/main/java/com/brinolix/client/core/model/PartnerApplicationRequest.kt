/*
 * Serializable payload for a partner application; the message is optional and defaults to null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PartnerApplicationRequest(
    val experience: String,
    val audience: String,
    val links: List<String>,
    val expectedClients: Int,
    val message: String? = null,
)
