/*
 * Keeps an in-memory list of journal entries and mirrors it to a JSON-lines file under filesDir.
 * Callers change the list synchronously through log and clear, and each change is queued on a
 * channel. A single coroutine started at construction loads the file, merges it into the list and
 * then drains the queue, appending lines or deleting the file. That coroutine alone touches the
 * file and its running line count, and it rewrites the file from the live list once the count
 * passes 1200.
 */
package com.brinolix.client.feature.trade.journal

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The on-device Trade Journal.
 *
 * [entries] holds the retained records, rebuilt from the append-only JSON-lines log in the app's filesDir on first
 * use and persisted through the [Channel] write-through, so it survives an app restart. Append and clear return at
 * once, so they are safe to call from any thread and never block the caller. The in-memory list is updated
 * synchronously, then the change is written to disk by the [Channel] consumer. A write failure is swallowed: logging
 * must never crash the app it observes.
 */
@Singleton
class TradeJournal @Inject constructor(
    @ApplicationContext private val context: Context,
    private val scope: CoroutineScope,
) {

    /**
     * Written by log, clear and the loader merge; observers read it through entries.
     */
    private val _entries = MutableStateFlow<List<JournalEntry>>(emptyList())
    val entries: StateFlow<List<JournalEntry>> = _entries.asStateFlow()

    /**
     * UNLIMITED write-through lane: append/clear only trySend (never suspend, no drop). The consumer is the only
     * writer+compactor, so nothing double-appends, and the durable log is rewritten only when it grows past 1200
     * lines - amortised work, never one big synchronous write/clear in the hot path.
     */
    private val ops = Channel<Op>(capacity = Channel.UNLIMITED)

    /**
     * Runs on the injected scope, so the journal stays empty of disk entries until this coroutine
     * finishes loading; ops sent earlier wait in the unlimited channel.
     */
    init {
        scope.launch(Dispatchers.IO) { run() }
    }

    /** Record one event. Safe from any thread. */
    fun log(
        level: JournalLevel,
        source: JournalSource,
        message: String,
        timeMs: Long = System.currentTimeMillis(),
    ) {
        val entry = JournalEntry(timeMs, level, source, JournalBook.sanitize(message))
        _entries.update { JournalBook.append(it, entry) }
        // The list is updated before the op is queued, so a compaction triggered by this append
        // reads a list that already holds this entry.
        ops.trySend(Op.Append(entry))
    }

    /** Discard every entry, in memory and on disk. */
    fun clear() {
        _entries.value = emptyList()
        // After the file is deleted here, the next Append recreates the directory and file.
        ops.trySend(Op.Clear)
    }

    /**
     * Queued work for run, consumed in send order.
     */
    private sealed interface Op {
        data class Append(val entry: JournalEntry) : Op
        data object Clear : Op
    }

    /** The single writer + compactor. Owns the log file and its line count; compacts against the live retained list. */
    private suspend fun run() {
        // Resolved inside the coroutine, so constructing the journal does no file I/O.
        val file = File(File(context.filesDir, DIRECTORY), FILE)
        val loaded = try {
            if (file.exists()) file.bufferedReader().use { JournalCodec.decodeAll(it.lineSequence()) }
            else emptyList()
        } catch (e: IOException) {
            emptyList()
        }
        // Merge (not overwrite): an entry recorded while the disk was still loading must not be lost.
        _entries.update { live -> JournalBook.merge(loaded, live) }
        // Seeded from decoded entries, not raw file lines, so it counts only what the codec
        // returned.
        var lines = loaded.size
        for (op in ops) {
            try {
                when (op) {
                    is Op.Append -> {
                        file.parentFile?.mkdirs()
                        file.appendText(JournalCodec.encode(op.entry) + "\n")
                        lines++
                        if (lines > 1200) {
                            // Compaction writes the live list up to this entry to a temp file first
                            // (later entries still have queued appends), so a failed write leaves
                            // the old log in place.
                            val kept = _entries.value.let { live -> live.subList(0, live.indexOfLast { it === op.entry } + 1) }
                            val tmp = File(file.parentFile, "$FILE.tmp")
                            tmp.writeText(kept.joinToString("") { JournalCodec.encode(it) + "\n" })
                            // If the first rename fails, the old file is deleted and the rename is
                            // tried once more.
                            if (!tmp.renameTo(file)) {
                                file.delete()
                                tmp.renameTo(file)
                            }
                            // For example, with 1201 lines and 1000 kept entries, the file shrinks
                            // to 1000 lines and the next rewrite comes after 201 more appends.
                            lines = kept.size
                        }
                    }
                    Op.Clear -> {
                        // Resetting to zero keeps the next compaction threshold counted from an
                        // empty file.
                        file.delete()
                        lines = 0
                    }
                }
            } catch (e: IOException) {
                // Swallow: a failed write must not kill the consumer and drop all future logging.
            }
        }
    }

    private companion object {
        const val DIRECTORY = "journal"
        const val FILE = "journal.jsonl"
        const val COMPACT_SLACK = 200
    }
}
