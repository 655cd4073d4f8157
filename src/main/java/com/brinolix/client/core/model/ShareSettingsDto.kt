/*
 * Serializable share settings; each field has a default, so absent JSON keys decode as false or
 * null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShareSettingsDto(
    val enabled: Boolean = false,
    val showAmounts: Boolean = false,
    val slug: String? = null,
    val url: String? = null,
)
