/*
 * Serializable appropriateness summary; every field except riskAcknowledged is nullable, so JSON
 * null decodes there.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppropriatenessSummaryDto(
    val passed: Boolean?,
    val score: Int?,
    val takenAt: String?,
    val riskAcknowledged: Boolean,
    val canRetakeAt: String?,
)
