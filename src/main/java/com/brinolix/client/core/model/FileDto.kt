package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * File metadata.
 */
@Serializable
data class FileDto(
    val id: String,
    val purpose: FilePurpose,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val createdAt: String,
)
