/*
 * Serializable pair of a stored option value and its display label.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FormFieldOptionDto(
    val value: String,
    val label: String
)
