/*
 * Holds a KYC postal address for kotlinx serialization; line2, state and postalCode may be null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class KycAddressDto(
    val line1: String,
    val line2: String?,
    val city: String,
    val state: String?,
    val postalCode: String?,
    val countryCode: String,
)
