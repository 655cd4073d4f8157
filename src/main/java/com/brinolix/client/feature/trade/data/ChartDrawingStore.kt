/*
 * Keeps each symbol's chart drawing document on disk, with one mutex serializing every disk read
 * and write. save writes straight away and suspends until done, while saveLater records the
 * document in a pending map and queues a background write. load returns a pending document ahead
 * of the disk copy, so a just-saved drawing is seen before it is flushed.
 */
package com.brinolix.client.feature.trade.data

import android.content.Context
import com.brinolix.client.core.chartmath.drawing.DrawingDocument
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Persists chart drawings per instrument under `filesDir/chart/drawings`. */
@Singleton
class ChartDrawingStore @Inject constructor(
    @ApplicationContext private val context: Context,
    /** Scope for the background writes of [saveLater]. */
    private val scope: CoroutineScope,
) {

    /**
     * lazy means filesDir is not touched until the first read or write.
     */
    private val files: DrawingFiles by lazy {
        DrawingFiles(File(File(context.filesDir, "chart"), "drawings"))
    }
    /**
     * Disk access runs under this suspending lock, while the pending map is guarded by its own
     * monitor because saveLater does not suspend.
     */
    private val io = Mutex()

    /** Most recent unflushed document per symbol, so [load] sees writes that haven't reached disk yet. */
    private val pending = HashMap<String, DrawingDocument>()

    /** The drawings for [symbol]: the pending unflushed document, else what is on disk. */
    suspend fun load(symbol: String): DrawingDocument = withContext(Dispatchers.IO) {
        io.withLock { synchronized(pending) { pending[symbol] } ?: files.read(symbol) }
    }

    /** Persists [document] as [symbol]'s drawings, suspending until written. */
    suspend fun save(symbol: String, document: DrawingDocument) {
        withContext(Dispatchers.IO) {
            // Only the document pending when this save began is older than it; one queued later
            // stays pending and is written after this one.
            val older = synchronized(pending) { pending[symbol] }
            io.withLock {
                synchronized(pending) { if (pending[symbol] === older) pending.remove(symbol) }
                files.write(symbol, document)
            }
        }
    }

    /**
     * Fire-and-forget save on [scope] — callers never wait on disk. Last write per
     * symbol wins under the same lock [load] reads through, so a reopen sees the newest document.
     */
    fun saveLater(symbol: String, document: DrawingDocument) {
        synchronized(pending) { pending[symbol] = document }
        // If documents A and then B are queued for one symbol, the first task to run writes B and
        // clears the entry, so the second finds nothing and skips.
        scope.launch(Dispatchers.IO) {
            io.withLock {
                // Only the newest pending document per symbol is ever written (stale tasks no-op).
                synchronized(pending) { pending.remove(symbol) }?.let { files.write(symbol, it) }
            }
        }
    }
}
