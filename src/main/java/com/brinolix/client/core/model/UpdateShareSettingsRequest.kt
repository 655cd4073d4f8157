/*
 * Serializable partial change of the public results page settings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Null fields are left out of the request and stay unchanged. */
@Serializable
data class UpdateShareSettingsRequest(
    val enabled: Boolean? = null,
    val showAmounts: Boolean? = null,
)
