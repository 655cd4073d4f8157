/*
 * Decodes live-chat images for display: a local copy from its content Uri, or a stored file
 * fetched through the files API. Both decode on the IO dispatcher, sampled down so the longest
 * edge stays near the size asked for, and give null when the bytes can't be had or decoded.
 */
package com.brinolix.client.feature.profile.data

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Loads chat images. A [maxSize] of 0 or less decodes at full size.
 */
class ChatImageLoader @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val filesApi: FilesApi,
) {

    /** Decodes the picked file at [uri], or null when it can't be read. */
    suspend fun local(uri: String, maxSize: Int): ImageBitmap? = withContext(Dispatchers.IO) {
        val bytes = try {
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() }
        } catch (_: IOException) {
            null
        } catch (_: SecurityException) {
            null
        }
        bytes?.let { decode(it, maxSize) }
    }

    /** Downloads and decodes the stored file [fileId], or null when that fails. */
    suspend fun remote(fileId: String, maxSize: Int): ImageBitmap? = withContext(Dispatchers.IO) {
        val bytes = try {
            filesApi.content(fileId).use { it.bytes() }
        } catch (_: IOException) {
            null
        } catch (_: HttpException) {
            null
        }
        bytes?.let { decode(it, maxSize) }
    }

    private fun decode(bytes: ByteArray, maxSize: Int): ImageBitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // Halve until the next halving would drop the longest edge below maxSize.
        if (maxSize > 0) {
            while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)?.asImageBitmap()
    }
}
