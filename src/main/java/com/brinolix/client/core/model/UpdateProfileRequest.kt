/*
 * Serializable partial profile update: only the fields that are set are sent and changed.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Null fields equal their defaults, so they are left out of the request and stay unchanged. */
@Serializable
data class UpdateProfileRequest(
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
)
