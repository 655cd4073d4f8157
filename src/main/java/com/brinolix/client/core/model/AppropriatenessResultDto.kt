/*
 * Serializable outcome of an appropriateness check, scoring out of maxScore, with a nullable
 * canRetakeAt value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppropriatenessResultDto(
    val passed: Boolean,
    val score: Int,
    val maxScore: Int,
    val canRetakeAt: String?,
    val message: String,
)
