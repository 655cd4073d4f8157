/*
 * Upload limits: each file is at most 10,485,760 bytes, is one of four MIME types, and is sent
 * with named multipart parts.
 */
package com.brinolix.client.core.model

/**
 * Constraints and multipart field names for file uploads.
 */
object FileUpload {
    /** 10 MiB per file. */
    const val MAX_BYTES: Long = 10 * 1024 * 1024L

    /**
     * Accepted types are JPEG, PNG and WebP images, plus PDF.
     */
    val MIME_TYPES: List<String> =
        listOf("image/jpeg", "image/png", "image/webp", "application/pdf")

    /** The `purpose` part of the multipart form. */
    const val PURPOSE_FIELD = "purpose"

    /** The binary part of the multipart form. */
    const val FILE_FIELD = "file"
}
