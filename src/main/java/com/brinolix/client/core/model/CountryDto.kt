/*
 * Serializable country record pairing text identifiers and a phone code with a
 * registration-allowed flag.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CountryDto(
    val code: String,
    val name: String,
    val phoneCode: String,
    val registrationAllowed: Boolean,
)
