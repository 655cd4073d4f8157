/*
 * Serializable request that submits a list of appropriateness answers, tagged with an integer
 * version.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SubmitAppropriatenessRequest(
    val version: Int,
    val answers: List<AppropriatenessAnswer>,
)
