/*
 * Serializable answer option holding an id and its text.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppropriatenessOptionDto(
    val id: String,
    val text: String,
)
