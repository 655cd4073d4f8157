/*
 * Serializable question that holds its answer options; multiple allows choosing more than one
 * option.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppropriatenessQuestionDto(
    val id: String,
    val text: String,
    val multiple: Boolean,
    val options: List<AppropriatenessOptionDto>,
)
