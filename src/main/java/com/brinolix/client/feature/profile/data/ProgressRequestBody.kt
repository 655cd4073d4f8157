/*
 * Wraps an OkHttp request body and reports, while OkHttp writes it, the fraction of its bytes sent
 * so far. Content type and length are those of the wrapped body.
 */
package com.brinolix.client.feature.profile.data

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * A [RequestBody] that calls [onProgress] with the share of [delegate]'s bytes written, from 0 to 1.
 * When the length is unknown no progress is reported.
 */
class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (Float) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                if (total > 0) onProgress((written.toFloat() / total).coerceAtMost(1f))
            }
        }.buffer()
        delegate.writeTo(counting)
        counting.flush()
    }
}
