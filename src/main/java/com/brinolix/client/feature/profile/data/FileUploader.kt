/*
 * Uploads a user-picked content Uri to the files API, turning every step's outcome into an
 * UploadResult. upload reads the file on the IO dispatcher through read and describe, which check
 * the MIME type and reported size before loading the bytes. An image above the 10 MiB limit is
 * passed once to shrink on the Default dispatcher, where it is downsampled, turned upright using
 * its EXIF orientation and re-encoded as JPEG. The result is sent as a multipart request with a
 * file part and a purpose part. No state is kept between calls beyond the injected dependencies.
 */
package com.brinolix.client.feature.profile.data

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.OpenableColumns
import androidx.exifinterface.media.ExifInterface
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.model.FileUpload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One-shot file upload: reads a picked file, optionally shrinks it, and uploads it.
 */
@Singleton
class FileUploader @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val filesApi: FilesApi,
    private val json: Json,
) {

    /**
     * Reads, optionally shrinks, and uploads [uri] with the given [purpose].
     * When [onProgress] is given, the request body reports upload progress to it.
     */
    suspend fun upload(
        uri: Uri,
        purpose: FilePurpose,
        onProgress: ((Float) -> Unit)? = null,
    ): UploadResult {
        val raw = withContext(Dispatchers.IO) { read(uri) }
        // Each read failure returns at once with the matching UploadResult, so nothing is sent to
        // the network.
        val picked = when (raw) {
            is ReadOutcome.Read -> raw.picked
            ReadOutcome.TooLarge -> return UploadResult.TooLarge
            ReadOutcome.UnsupportedType -> return UploadResult.UnsupportedType
            ReadOutcome.Unreadable -> return UploadResult.Unreadable
        }
        // Images over the 10 MiB upload limit get one automatic shrink attempt; non-images never.
        val ready = if (picked.bytes.size > 10_485_760L &&
            picked.mimeType.startsWith(IMAGE_PREFIX)
        ) {
            // A null from shrink means the image could not be decoded, and it is reported as
            // TooLarge because the original bytes still exceed the limit.
            withContext(Dispatchers.Default) { shrink(picked) } ?: return UploadResult.TooLarge
        } else {
            picked
        }
        // Checks the limit again because a shrunk JPEG can still be too big. It also catches files
        // whose size the provider did not report, since those skip the size check in read.
        if (ready.bytes.size > 10_485_760L) return UploadResult.TooLarge

        val body = ready.bytes.toRequestBody(ready.mimeType.toMediaType())
        val part = MultipartBody.Part.createFormData(
            name = "file",
            filename = ready.name,
            body = if (onProgress == null) body else ProgressRequestBody(body, onProgress),
        )
        // The purpose goes as its enum constant name in a plain-text form part beside the file
        // part.
        val purposePart = purpose.name.toRequestBody(TEXT_PLAIN.toMediaType())
        // apiCall wraps the request, and a Failure is passed through unchanged inside
        // UploadResult.Failed.
        return when (val result = apiCall(json) { filesApi.upload(part, purposePart) }) {
            is ApiResult.Success -> UploadResult.Uploaded(result.data)
            is ApiResult.Failure -> UploadResult.Failed(result)
        }
    }

    // region Reading

    private class Picked(val name: String, val mimeType: String, val bytes: ByteArray)

    private sealed interface ReadOutcome {
        class Read(val picked: Picked) : ReadOutcome
        data object TooLarge : ReadOutcome
        data object UnsupportedType : ReadOutcome
        data object Unreadable : ReadOutcome
    }

    private fun read(uri: Uri): ReadOutcome {
        val resolver = context.contentResolver
        // A null MIME type leaves the file unidentified, so it is treated as unreadable rather
        // than as unsupported.
        val mime = resolver.getType(uri) ?: return ReadOutcome.Unreadable
        if (mime !in FileUpload.MIME_TYPES) return ReadOutcome.UnsupportedType

        val (name, size) = describe(resolver, uri)
        // Refuse obviously oversized files before loading them into memory;
        // images get headroom because one shrink attempt may bring them down.
        val readLimit = if (mime.startsWith(IMAGE_PREFIX)) MAX_READ_BYTES else 10_485_760L
        // A null size means the provider gave none, and the file is then read in full and checked
        // after loading.
        if (size != null && size > readLimit) return ReadOutcome.TooLarge

        val bytes = try {
            // A null stream from openInputStream falls through to the same Unreadable outcome as
            // an IOException or SecurityException.
            resolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        } ?: return ReadOutcome.Unreadable
        return ReadOutcome.Read(Picked(name = name, mimeType = mime, bytes = bytes))
    }

    private fun describe(resolver: ContentResolver, uri: Uri): Pair<String, Long?> {
        // With no cursor, no row or no name column, the name falls back to DEFAULT_NAME and the
        // size to null.
        val cursor = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
            ?: return DEFAULT_NAME to null
        cursor.use { c ->
            if (!c.moveToFirst()) return DEFAULT_NAME to null
            val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = c.getColumnIndex(OpenableColumns.SIZE)
            val name = if (nameIndex >= 0) c.getString(nameIndex) else null
            // SIZE can be null in the row, so isNull is checked before getLong, which would
            // otherwise return 0 and pass the size check.
            val size = if (sizeIndex >= 0 && !c.isNull(sizeIndex)) c.getLong(sizeIndex) else null
            return (name ?: DEFAULT_NAME) to size
        }
    }

    // endregion

    // region Image shrinking

    /** One attempt: bounded decode, EXIF upright, JPEG re-encode. */
    private fun shrink(picked: Picked): Picked? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(picked.bytes, 0, picked.bytes.size, bounds)
        // A bounds-only decode that yields no dimensions means the bytes are not a decodable
        // image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sample = 1
        // Doubles the sample size until the longest edge fits. For example, a 6000x4000 image
        // gives 6000/1 and 6000/2=3000, both above 2560, then 6000/4=1500, so sample is 4 and the
        // decode is about 1500x1000.
        while (max(bounds.outWidth, bounds.outHeight) / sample > MAX_DIMENSION) sample *= 2
        val decoded = BitmapFactory.decodeByteArray(
            picked.bytes,
            0,
            picked.bytes.size,
            BitmapFactory.Options().apply { inSampleSize = sample },
        ) ?: return null

        val upright = rotateUpright(decoded, exifRotation(picked.bytes))
        val encoded = ByteArrayOutputStream().also { out ->
            upright.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        }
        // Recycling here frees the decoded bitmap too, because rotateUpright either returns it
        // unchanged or has already recycled it.
        upright.recycle()
        return Picked(
            name = picked.name.substringBeforeLast('.') + ".jpg",
            mimeType = JPEG,
            bytes = encoded.toByteArray(),
        )
    }

    private fun exifRotation(bytes: ByteArray): Int = try {
        val exif = ExifInterface(ByteArrayInputStream(bytes))
        // Only the three plain rotation tags map to degrees. Any other tag value, or an unreadable
        // EXIF block, gives 0.
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }

    private fun rotateUpright(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // createBitmap can return the same instance, and that instance must not be recycled
        // because it is the result.
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }

    // endregion

    private companion object {
        /** Headroom for the initial read; the shrink result is gated by the real limit. */
        const val MAX_READ_BYTES = 41_943_040L

        /** Longest edge after shrinking a too-large image. */
        const val MAX_DIMENSION = 2560

        const val JPEG_QUALITY = 85
        const val DEFAULT_NAME = "upload"
        const val IMAGE_PREFIX = "image/"
        const val JPEG = "image/jpeg"
        const val TEXT_PLAIN = "text/plain"
    }
}
