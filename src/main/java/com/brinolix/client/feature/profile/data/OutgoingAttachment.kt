/*
 * Describes one file attached to an outgoing message and is serializable with
 * kotlinx.serialization. A non-null uploaded record means the file store has accepted the file.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.FileDto
import kotlinx.serialization.Serializable

@Serializable
data class OutgoingAttachment(
    /** Local URI of the file to upload. */
    val localUri: String,
    val fileName: String,
    val mimeType: String? = null,
    /** The server record once this attachment was uploaded; null until then. */
    val uploaded: FileDto? = null
)
