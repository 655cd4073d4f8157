/*
 * Turns journal entries into single-line JSON objects and back, with decoding built to drop or
 * repair individual lines instead of failing. decodeAll maps each line through decode, discards
 * nulls and then applies JournalBook.trim, so the file is assumed to be oldest-first like the book
 * itself.
 */
package com.brinolix.client.feature.trade.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The stored form of a [JournalEntry]: one JSON object per line. Line-oriented so it appends cheaply
 * and a torn final line costs only that line.
 */
object JournalCodec {

    /**
     * Unknown keys are ignored, so lines carrying extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The one-letter keys are the stored format; renaming them makes every existing line fail to
     * decode.
     */
    @Serializable
    private data class StoredEntry(
        @SerialName("t") val time: Long,
        @SerialName("l") val level: String,
        // Defaulted so a line written without a source still reads, as TRADE.
        @SerialName("s") val source: String = JournalSource.TRADE.name,
        @SerialName("m") val message: String,
    )

    /**
     * Levels and sources are stored by enum name, so renaming a constant changes how old lines
     * read back.
     */
    fun encode(entry: JournalEntry): String = json.encodeToString(
        StoredEntry.serializer(),
        StoredEntry(entry.timeMs, entry.level.name, entry.source.name, entry.message),
    )

    /** Parse one line; null for blank/torn/foreign lines so one bad write never costs the rest. */
    fun decode(line: String): JournalEntry? {
        if (line.isBlank()) return null
        /**
         * Torn JSON or a missing required field (t, l or m) throws, and runCatching turns that
         * into null.
         */
        val stored = runCatching { json.decodeFromString(StoredEntry.serializer(), line) }.getOrNull()
            ?: return null
        /**
         * An unrecognised level drops the line entirely, unlike an unknown source, which is
         * repaired.
         */
        val level = JournalLevel.entries.firstOrNull { it.name == stored.level } ?: return null
        // An unknown source name must not cost the line: fall back to TRADE, like a line without one.
        val source = JournalSource.entries.firstOrNull { it.name == stored.source } ?: JournalSource.TRADE
        return JournalEntry(stored.time, level, source, stored.message)
    }

    /**
     * Parse a whole file's lines, keeping the newest [limit]. Malformed lines are skipped, not fatal.
     */
    fun decodeAll(lines: Sequence<String>, limit: Int = JournalBook.LIMIT): List<JournalEntry> =
        JournalBook.trim(lines.mapNotNull(::decode).toList(), limit)
}
