/*
 * Turns a content Uri picked by the user into an upload call. read pulls the type, the display
 * name and a bounded copy of the bytes. upload then rejects unreadable, disallowed or over-cap
 * documents before it builds the multipart request. Every result comes back as an UploadOutcome
 * rather than an exception.
 */
package com.brinolix.client.feature.fund.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.model.FileUpload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Reads a user-picked document off a content [Uri] and uploads it for a specific [FilePurpose].
 *
 * The document's MIME type and display name are resolved through the content resolver, then
 * checked against [FileUpload.MIME_TYPES] and the size cap before the upload is attempted. The
 * file is posted as a `multipart/form-data` part plus the [FilePurpose] form field.
 */
@Singleton
class DocumentUploader @Inject constructor(
    @ApplicationContext private val context: Context,
    private val filesApi: FundsFilesApi,
    private val json: Json,
) {

    /** Reads [uri], validates it against the accepted types and size, and uploads it for [purpose]. */
    suspend fun upload(uri: Uri, purpose: FilePurpose): UploadOutcome {
        // The content resolver blocks, so reading runs on Dispatchers.IO. A null from read means
        // the stream could not be opened or reading threw, and it becomes Unreadable before any
        // other check.
        val document = withContext(Dispatchers.IO) { read(uri) } ?: return UploadOutcome.Unreadable

        // The type is checked before the size, so a disallowed 50 MiB file reports TypeNotAllowed.
        // A type the resolver cannot name arrives as DEFAULT_MIME and passes only if MIME_TYPES
        // lists it.
        if (document.mimeType !in FileUpload.MIME_TYPES) return UploadOutcome.TypeNotAllowed
        // 10 MiB per-file cap.
        if (document.bytes.size > FileUpload.MAX_BYTES) return UploadOutcome.TooLarge

        // The part is named file, carries the provider's display name as its filename, and uses
        // the resolved MIME type as its content type.
        val part = MultipartBody.Part.createFormData(
            name = "file",
            filename = document.name,
            body = document.bytes.toRequestBody(document.mimeType.toMediaType()),
        )
        // The purpose is sent as the enum constant's name in a plain-text form field.
        val purposeField = purpose.name.toRequestBody(TEXT_PLAIN.toMediaType())

        // apiCall turns the request into an ApiResult: a success's payload is wrapped in Uploaded,
        // and any failure is converted by FundsError.of.
        return when (val result = apiCall(json) { filesApi.upload(part, purposeField) }) {
            is ApiResult.Success -> UploadOutcome.Uploaded(result.data)
            is ApiResult.Failure -> UploadOutcome.Failed(FundsError.of(result))
        }
    }

    /**
     * Streams [uri]'s bytes and resolves its MIME type + display name via the content resolver.
     * Returns null if the stream cannot be opened or reading fails (I/O error or a revoked
     * permission). The copy stops once the size cap is exceeded, so an over-large document is
     * detected from this bounded result.
     */
    private fun read(uri: Uri): Document? {
        val resolver = context.contentResolver
        return try {
            val type = resolver.getType(uri) ?: DEFAULT_MIME
            // The name comes from the first column of the first row. A null cursor, an empty
            // cursor or a null value falls back to DEFAULT_NAME.
            val name = resolver
                .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
                ?: DEFAULT_NAME
            // A provider that gives no stream makes read return null.
            val bytes = resolver.openInputStream(uri)?.use { stream ->
                // Stop once more than the cap has been copied, so an over-large file is detected
                // without buffering it whole.
                val sink = ByteArrayOutputStream()
                val chunk = ByteArray(DEFAULT_BUFFER)
                var copied = 0L
                // Assuming full 64 KiB reads, a 20 MiB file reaches exactly 10,485,760 bytes after
                // 160 reads, which still passes this check. One more read brings it to 10,551,296
                // and the loop stops, so upload sees more than the cap and returns TooLarge. A
                // file of exactly 10 MiB instead hits end of stream on that extra read and is
                // kept.
                while (copied <= FileUpload.MAX_BYTES) {
                    val n = stream.read(chunk)
                    if (n < 0) break
                    sink.write(chunk, 0, n)
                    copied += n
                }
                sink.toByteArray()
            } ?: return null
            Document(name = name, mimeType = type, bytes = bytes)
        } catch (_: IOException) {
            null
        } catch (_: SecurityException) {
            null
        }
    }

    /** The resolved, read document handed to the multipart part. */
    private class Document(val name: String, val mimeType: String, val bytes: ByteArray)

    private companion object {
        /** Fallback MIME when the content resolver does not know the type. */
        const val DEFAULT_MIME = "application/octet-stream"

        /** Fallback display name when the provider exposes none. */
        const val DEFAULT_NAME = "document"

        /** Read buffer size for the copy loop. */
        const val DEFAULT_BUFFER = 64 * 1024

        /** Media type of the purpose form field. */
        const val TEXT_PLAIN = "text/plain"
    }
}
