/*
 * The outcome of one FileUploader.upload call: the stored file record, one of the three reasons the
 * file was refused on the device before anything was sent, or the API failure of the upload
 * request itself.
 */
package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.network.ApiResult

/** Result of reading, checking and uploading a picked file. */
sealed interface UploadResult {
    /** The file store accepted the file; [file] is its record. */
    data class Uploaded(val file: FileDto) : UploadResult

    /** The file is over the upload limit, even after one shrink attempt for images. */
    data object TooLarge : UploadResult

    /** The file's MIME type is not one the file store accepts. */
    data object UnsupportedType : UploadResult

    /** The file could not be identified or read from its provider. */
    data object Unreadable : UploadResult

    /** The upload request failed; [failure] is the API outcome. */
    data class Failed(val failure: ApiResult.Failure) : UploadResult
}
