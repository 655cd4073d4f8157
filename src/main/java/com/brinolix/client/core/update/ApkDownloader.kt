/*
 * Provides hashing helpers for downloaded packages: a streaming SHA-256 of a file and a lowercase
 * hex encoder for the digest bytes.
 */
package com.brinolix.client.core.update

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** SHA-256 of a file, or null if it cannot be read. */
internal suspend fun sha256HexOrNull(file: File): String? = try {
    val digest = MessageDigest.getInstance("SHA-256")
    FileInputStream(file).use { input ->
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
