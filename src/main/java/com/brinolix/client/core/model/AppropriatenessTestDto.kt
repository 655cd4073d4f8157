/*
 * Serializable appropriateness test: a version number with its ordered list of questions.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AppropriatenessTestDto(
    val version: Int,
    val questions: List<AppropriatenessQuestionDto>,
)
