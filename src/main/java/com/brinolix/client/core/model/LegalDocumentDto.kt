package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Юридический документ (kotlinx.serialization DTO).
 */
@Serializable
data class LegalDocumentDto(
    val id: String,
    val slug: String,
    val title: String,
    val version: String,
    val locale: String,
    val body: String?,
    val fileUrl: String?,
    val requiresAcceptance: Boolean,
    val publishedAt: String,
)
