/*
 * Kotlinx-serializable data class pairing an InstrumentCategory code with a name and two integer
 * counts.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class InstrumentCategoryDto(
    val code: InstrumentCategory,
    val name: String,
    val sortOrder: Int,
    val instrumentCount: Int,
)
