package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Residencia fiscal del usuario. */
@Serializable
data class KycTaxDto(
    val taxCountry: String,
    val taxId: String?,
    val usPerson: Boolean,
)
