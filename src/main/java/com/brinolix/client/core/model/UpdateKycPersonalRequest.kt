/*
 * Serializable answers of the personal step of the verification form.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** dateOfBirth is an ISO date (`yyyy-MM-dd`), nationality a country code. */
@Serializable
data class UpdateKycPersonalRequest(
    val firstName: String,
    val lastName: String,
    val middleName: String? = null,
    val dateOfBirth: String?,
    val nationality: String?,
    val placeOfBirth: String? = null,
)
