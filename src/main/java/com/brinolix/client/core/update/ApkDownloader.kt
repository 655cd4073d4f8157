/*
 * Downloads the APK described by an AndroidApkDto into dir, resuming an interrupted transfer from
 * a "<versionCode>.apk.part" file with HTTP range requests. The final "<versionCode>.apk" appears
 * only after its size and SHA-256 both match. download first reuses an already valid target file;
 * otherwise fetch builds the request, receive decides from the status whether to append or
 * overwrite, and copy streams the body into the part file. A Restart result from the resuming
 * attempt triggers exactly one retry from zero. finish verifies the part file and renames it,
 * after which every other file in dir is deleted. The hashing helpers give a streaming SHA-256 of a
 * file and a lowercase hex encoder for the digest bytes.
 */
package com.brinolix.client.core.update

import com.brinolix.client.core.model.AndroidApkDto
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * elapsedMillis and reserveSpace can be injected to control timing and the space check. The
 * default reserveSpace always reports that space is available.
 */
internal class ApkDownloader(
    private val client: OkHttpClient,
    private val dir: File,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val progressIntervalMillis: Long = PROGRESS_INTERVAL_MS,
    private val elapsedMillis: () -> Long = { System.nanoTime() / NANOS_PER_MILLI },
    private val reserveSpace: (File, Long) -> Boolean = { _, _ -> true },
) : ApkSource {

    override suspend fun download(
        apk: AndroidApkDto,
        onProgress: (received: Long, total: Long) -> Unit,
    ): DownloadResult = withContext(ioDispatcher) {
        // A directory that is missing and cannot be created is reported as STORAGE before any
        // network work starts.
        if (!dir.isDirectory && !dir.mkdirs()) {
            return@withContext DownloadResult.Failed(UpdateFailure.STORAGE)
        }
        val target = File(dir, apkName(apk.versionCode))
        val part = File(dir, partName(apk.versionCode))

        if (target.exists()) {
            // An existing target file is reused only when both its length and its hash match.
            // Otherwise it is deleted here, so the later rename never meets a stale file.
            if (target.length() == apk.size &&
                target.sha256HexOrNull().equals(apk.sha256, ignoreCase = true)
            ) {
                deleteOthers(keep = target)
                onProgress(apk.size, apk.size)
                return@withContext DownloadResult.Done(target)
            }
            target.delete()
        }

        // At most two requests are made. The first may resume, and a second Restart is reported as
        // NETWORK rather than looping.
        when (val transfer = fetch(apk, part, onProgress, resume = true)) {
            Transfer.Complete -> finish(apk, part, target)
            Transfer.Restart -> when (val again = fetch(apk, part, onProgress, resume = false)) {
                Transfer.Complete -> finish(apk, part, target)
                Transfer.Restart -> DownloadResult.Failed(UpdateFailure.NETWORK)
                is Transfer.Failed -> DownloadResult.Failed(again.failure)
            }
            is Transfer.Failed -> DownloadResult.Failed(transfer.failure)
        }
    }

    override fun deleteUpTo(versionCode: Int) {
        // listFiles returns null if dir is unreadable, in which case nothing is deleted. Names
        // that versionOf rejects are always kept.
        dir.listFiles()?.forEach { file ->
            val version = versionOf(file.name)
            if (version != null && version <= versionCode) file.delete()
        }
    }

    override fun delete(versionCode: Int) {
        File(dir, apkName(versionCode)).delete()
        File(dir, partName(versionCode)).delete()
    }

    private suspend fun fetch(
        apk: AndroidApkDto,
        part: File,
        onProgress: (Long, Long) -> Unit,
        resume: Boolean,
    ): Transfer {
        // A URL that OkHttp cannot parse is treated like a missing file.
        val url = apk.url.toHttpUrlOrNull() ?: return Transfer.Failed(UpdateFailure.NOT_FOUND)

        // With a 1000-byte APK, a 600-byte part file produces "Range: bytes=600-". A 1200-byte
        // part file is discarded and the download restarts at 0. A part file of exactly 1000 bytes
        // returns Complete without a request, leaving the hash check to finish.
        var offset = if (part.exists()) part.length() else 0L
        if (!resume || offset > apk.size) {
            part.delete()
            offset = 0L
        }
        if (offset == apk.size) return Transfer.Complete

        // Only the bytes still missing are reserved, so 400 for the 600-of-1000 case.
        if (!reserveSpace(dir, apk.size - offset)) return Transfer.Failed(UpdateFailure.STORAGE)

        val request = Request.Builder()
            .url(url)
            .header(HEADER_ACCEPT_ENCODING, "identity")
            .apply { if (offset > 0) header(HEADER_RANGE, "bytes=$offset-") }
            .build()

        return withCancellableCall(client.newCall(request)) { call ->
            val response = try {
                call.execute()
            } catch (e: IOException) {
                // If the IOException came from call.cancel, this rethrows the cancellation instead
                // of reporting a network failure.
                coroutineContext.ensureActive()
                return@withCancellableCall Transfer.Failed(UpdateFailure.NETWORK)
            }
            response.use { receive(it, apk, part, offset, onProgress) }
        }
    }

    private suspend fun receive(
        response: Response,
        apk: AndroidApkDto,
        part: File,
        offset: Long,
        onProgress: (Long, Long) -> Unit,
    ): Transfer {
        val append = when (response.code) {
            // A 200 carries the whole file, so the part file is overwritten from byte 0 even when
            // a range was requested.
            HTTP_OK -> false
            HTTP_PARTIAL -> {
                // A 206 is accepted only for a request that actually asked for a range and whose
                // Content-Range starts at the offset.
                if (offset == 0L || !contentRangeFits(response.header(HEADER_CONTENT_RANGE), offset, apk.size)) {
                    part.delete()
                    return Transfer.Failed(UpdateFailure.CORRUPT)
                }
                true
            }
            HTTP_NOT_FOUND, HTTP_GONE -> {
                part.delete()
                return Transfer.Failed(UpdateFailure.NOT_FOUND)
            }
            // A 416 for a ranged request means the stored prefix is unusable, so Restart lets
            // download retry from zero.
            HTTP_RANGE_NOT_SATISFIABLE -> return if (offset > 0) Transfer.Restart else Transfer.Failed(UpdateFailure.NETWORK)
            else -> return Transfer.Failed(UpdateFailure.NETWORK)
        }

        val body = response.body ?: return Transfer.Failed(UpdateFailure.NETWORK)
        val start = if (append) offset else 0L
        val length = body.contentLength()
        // contentLength is -1 when unknown, which skips this early check and leaves overflow
        // detection to copy.
        if (length >= 0 && start + length > apk.size) {
            part.delete()
            return Transfer.Failed(UpdateFailure.CORRUPT)
        }
        return copy(body.byteStream(), part, append, start, apk.size, onProgress)
    }

    private suspend fun copy(
        input: InputStream,
        part: File,
        append: Boolean,
        start: Long,
        size: Long,
        onProgress: (Long, Long) -> Unit,
    ): Transfer {
        val output = try {
            FileOutputStream(part, append)
        } catch (e: IOException) {
            return Transfer.Failed(UpdateFailure.STORAGE)
        }

        // When appending, the partial file must end exactly where the requested range starts.
        val truncated = append && try {
            output.channel.size() != start
        } catch (e: IOException) {
            true
        }
        // On a size mismatch the stream is closed before returning, and the resulting Restart
        // leads to a fresh, non-resuming fetch.
        if (truncated) return Transfer.Restart.also { output.close() }

        var written = start
        // Progress is reported once at the start, then whenever at least progressIntervalMillis
        // has passed since the last report, and once at the end. With the 250 ms default, a
        // 1-second copy gives roughly six calls.
        var reported = elapsedMillis()
        onProgress(written, size)
        val buffer = ByteArray(BUFFER_SIZE)
        output.use {
            while (true) {
                coroutineContext.ensureActive()
                val read = try {
                    input.read(buffer)
                } catch (e: IOException) {
                    coroutineContext.ensureActive()
                    return Transfer.Failed(UpdateFailure.NETWORK)
                }
                if (read < 0) break
                // With written at 900, read at 200 and size at 1000, the server sent more than the
                // expected size. The part file is deleted and the result is CORRUPT.
                if (written + read > size) {
                    it.close()
                    part.delete()
                    return Transfer.Failed(UpdateFailure.CORRUPT)
                }
                try {
                    it.write(buffer, 0, read)
                } catch (e: IOException) {
                    // Bytes already written stay in the part file, so a later download can resume
                    // from them.
                    return Transfer.Failed(UpdateFailure.STORAGE)
                }
                written += read
                val now = elapsedMillis()
                if (now - reported >= progressIntervalMillis) {
                    reported = now
                    onProgress(written, size)
                }
            }
        }
        onProgress(written, size)
        return Transfer.Complete
    }

    private suspend fun finish(apk: AndroidApkDto, part: File, target: File): DownloadResult {
        val received = part.length()
        // A short part file is kept, so the next download resumes from where this one stopped.
        if (received < apk.size) return DownloadResult.Failed(UpdateFailure.NETWORK)

        // A file that is oversized or has the wrong hash cannot be resumed, so it is removed.
        if (received != apk.size || !part.sha256HexOrNull().equals(apk.sha256, ignoreCase = true)) {
            part.delete()
            return DownloadResult.Failed(UpdateFailure.CORRUPT)
        }
        if (target.exists()) target.delete()
        if (!part.renameTo(target)) return DownloadResult.Failed(UpdateFailure.STORAGE)
        deleteOthers(keep = target)
        return DownloadResult.Done(target)
    }

    // Everything in dir except keep is deleted, including files whose names do not follow the
    // version pattern.
    private fun deleteOthers(keep: File) {
        dir.listFiles()?.forEach { file -> if (file.name != keep.name) file.delete() }
    }

    // Cancels the blocking call as soon as the surrounding coroutine is cancelled.
    private suspend fun <T> withCancellableCall(call: Call, block: suspend (Call) -> T): T =
        coroutineScope {
            // UNDISPATCHED starts the watcher waiting before block runs, so a cancellation at any
            // point reaches its finally and cancels the call. Cancelling the call makes a blocking
            // execute or read throw.
            val watcher = launch(start = CoroutineStart.UNDISPATCHED) {
                try {
                    awaitCancellation()
                } finally {
                    call.cancel()
                }
            }
            try {
                block(call)
            } finally {
                // Cancelling the watcher also runs its finally, so call.cancel is invoked after
                // block returns as well. By then use has already closed the response.
                watcher.cancel()
            }
        }

    // Restart means the resumed data cannot be continued and the transfer should begin again from
    // zero.
    private sealed interface Transfer {
        data object Complete : Transfer
        data object Restart : Transfer
        data class Failed(val failure: UpdateFailure) : Transfer
    }

    companion object {
        const val DIR_NAME = "app-update"
        private const val BUFFER_SIZE = 64 * 1024
        private const val PROGRESS_INTERVAL_MS = 250L
        private const val NANOS_PER_MILLI = 1_000_000L
        private const val HTTP_OK = 200
        private const val HTTP_PARTIAL = 206
        private const val HTTP_NOT_FOUND = 404
        private const val HTTP_GONE = 410
        private const val HTTP_RANGE_NOT_SATISFIABLE = 416
        private const val HEADER_RANGE = "Range"
        private const val HEADER_ACCEPT_ENCODING = "Accept-Encoding"
        private const val HEADER_CONTENT_RANGE = "Content-Range"

        fun apkName(versionCode: Int) = "$versionCode.apk"
        fun partName(versionCode: Int) = "$versionCode.apk.part"

        /**
         * At most ten digits are matched, but toIntOrNull returns null for values above
         * Int.MAX_VALUE, so "9999999999.apk" has no version.
         */
        private val FILE_NAME = Regex("""^(\d{1,10})\.apk(\.part)?$""")

        fun versionOf(fileName: String): Int? =
            FILE_NAME.matchEntire(fileName)?.groupValues?.get(1)?.toIntOrNull()

        private val CONTENT_RANGE = Regex("""^bytes (\d+)-(\d+)/(\d+|\*)$""", RegexOption.IGNORE_CASE)

        fun contentRangeFits(header: String?, offset: Long, size: Long): Boolean {
            val value = header?.trim() ?: return false
            val (first, last, total) = CONTENT_RANGE.matchEntire(value)?.destructured ?: return false
            val firstByte = first.toLongOrNull() ?: return false
            val lastByte = last.toLongOrNull() ?: return false
            if (firstByte != offset || lastByte !in offset until size) return false
            return total == "*" || total.toLongOrNull() == size
        }
    }
}

/** SHA-256 of a file, or null if it cannot be read. */
internal suspend fun File.sha256HexOrNull(): String? = try {
    val digest = MessageDigest.getInstance("SHA-256")
    FileInputStream(this).use { input ->
        val buffer = ByteArray(HASH_BUFFER_SIZE)
        while (true) {
            // Checked before each 64 KiB read, so cancelling the coroutine stops hashing a large
            // file partway with a CancellationException instead of returning null.
            currentCoroutineContext().ensureActive()
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    digest.digest().toHex()
} catch (_: IOException) {
    null
}

internal fun ByteArray.toHex(): String = buildString(size * 2) {
    for (byte in this@toHex) {
        // The mask removes sign extension; e.g. byte -1 becomes 255, which gives high nibble 15
        // and low nibble 15 and is written as "ff".
        val v = byte.toInt() and BYTE_MASK
        append(HEX_DIGITS[v ushr NIBBLE_BITS])
        append(HEX_DIGITS[v and NIBBLE_MASK])
    }
}

private const val HASH_BUFFER_SIZE = 64 * 1024
private const val BYTE_MASK = 0xFF
private const val NIBBLE_BITS = 4
private const val NIBBLE_MASK = 0x0F
private const val HEX_DIGITS = "0123456789abcdef"
