/*
 * Serializable answer tying one question id to a list of chosen option ids.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppropriatenessAnswer(
    val questionId: String,
    val optionIds: List<String>,
)
