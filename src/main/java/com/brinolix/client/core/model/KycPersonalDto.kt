/*
 * Serializable personal details held in a verification profile, as last saved.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Fields the client has not filled in yet are null. */
@Serializable
data class KycPersonalDto(
    val firstName: String,
    val lastName: String,
    val middleName: String? = null,
    val dateOfBirth: String? = null,
    val nationality: String? = null,
    val placeOfBirth: String? = null,
)
