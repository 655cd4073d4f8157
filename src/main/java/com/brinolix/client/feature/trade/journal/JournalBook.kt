/*
 * Keeps the journal as an immutable, oldest-first list that every operation returns as a new list:
 * append and merge concatenate and then pass through trim, so the size rule lives in one place.
 * Messages are meant to pass through sanitize before they become entries, since nothing else here
 * redacts. Filtering, the day list, times and export all turn epoch milliseconds into dates in a
 * caller-supplied zone, so callers must pass the same zone to filter and days or a chosen day may
 * match nothing.
 */
package com.brinolix.client.feature.trade.journal

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The rules behind the operator's journal, kept pure so every decision can be checked on the JVM.
 *
 *  - **Bounded**: the book is capped at [LIMIT], dropping the oldest entries (order is oldest-first).
 *  - **Safe to publish**: anything that could authenticate (bearer tokens, JWTs, values keyed like
 *    passwords/OTPs) is redacted by [sanitize].
 *  - **Browsable**: the book can be filtered by level and by day, and answers which days have entries.
 */
object JournalBook {

    /** Most entries kept. */
    const val LIMIT = 1000

    /** Longest a single message may be, so a runaway error body can't flood the log. */
    const val MAX_MESSAGE = 500

    /** Add a line, keeping only the newest [limit]. Order is oldest-first, so trimming drops the head. */
    fun append(entries: List<JournalEntry>, entry: JournalEntry, limit: Int = LIMIT): List<JournalEntry> =
        trim(entries + entry, limit)

    /** Append [early] after [stored], then keep only the newest [limit]. */
    fun merge(stored: List<JournalEntry>, early: List<JournalEntry>, limit: Int = LIMIT): List<JournalEntry> =
        trim(stored + early, limit)

    /** Keep only the newest [limit] entries. */
    fun trim(entries: List<JournalEntry>, limit: Int = LIMIT): List<JournalEntry> =
        if (entries.size <= limit) entries else entries.subList(entries.size - limit, entries.size).toList()

    /**
     * Make [message] safe to keep and to publish. JWTs collapse, bearer credentials redact, and
     * `password=…`-style fields redact by their key. Whitespace collapses (a log line is one line) and
     * the result is bounded by [MAX_MESSAGE].
     */
    fun sanitize(message: String): String {
        // Redaction runs before whitespace collapsing and truncation, so a secret is replaced
        // whole rather than cut in half and left partly visible.
        var redacted = message
        redacted = JWT.replace(redacted, REDACTED)
        redacted = BEARER.replace(redacted, REDACTED)
        // The key keeps its original spelling and case, but the separator is rewritten, so "Token:
        // abc" becomes "Token=[redacted]".
        redacted = SECRET_FIELD.replace(redacted) { "${it.groupValues[1]}=$REDACTED" }
        redacted = SPACES.replace(redacted, " ").trim()
        // Over-long results total exactly MAX_MESSAGE characters: a 600-character message becomes
        // 499 characters plus the ellipsis, 500 in all.
        return if (redacted.length <= MAX_MESSAGE) redacted else redacted.take(MAX_MESSAGE - 1) + "…"
    }

    /** The lines worth showing: those at [level] (null = all) on [day] (null = all days). */
    fun filter(
        entries: List<JournalEntry>,
        day: LocalDate?,
        level: JournalLevel?,
        zone: ZoneId,
    ): List<JournalEntry> = entries.filter { entry ->
        (level == null || entry.level == level) &&
            (day == null || dayOf(entry, zone) == day)
    }

    /** Every day that has a line in [entries], newest first. */
    fun days(entries: List<JournalEntry>, zone: ZoneId): List<LocalDate> =
        entries.mapTo(HashSet()) { dayOf(it, zone) }.sortedDescending()

    /**
     * The same instant can land on different dates in different zones, so a day computed here only
     * matches days computed with the same zone.
     */
    fun dayOf(entry: JournalEntry, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(entry.timeMs).atZone(zone).toLocalDate()

    /** `HH:mm:ss.SSS`: the time of day, without the date. */
    fun time(entry: JournalEntry, zone: ZoneId): String =
        TIME.format(Instant.ofEpochMilli(entry.timeMs).atZone(zone))

    /**
     * The whole book as plain text, oldest first, one line per entry with the full date, the level and
     * the source in fixed columns, then the message.
     */
    fun export(entries: List<JournalEntry>, zone: ZoneId): String = entries.joinToString("\n") { entry ->
        val stamp = STAMP.format(Instant.ofEpochMilli(entry.timeMs).atZone(zone))
        "$stamp  ${entry.level.name.padEnd(LEVEL_WIDTH)}${sourceLabel(entry.source).padEnd(SOURCE_WIDTH)}${entry.message}"
    }

    /** The source's display name, rather than the enum's name. */
    fun sourceLabel(source: JournalSource): String = when (source) {
        // The when must cover every JournalSource constant, so adding a source fails to compile
        // until a label is added here.
        JournalSource.TRADE -> "Trade"
        JournalSource.NETWORK -> "Network"
    }

    /**
     * Matches three dot-separated base64url-style segments with a fixed prefix, with the first
     * segment needing at least six more characters after it.
     */
    private val JWT = Regex("""eyJ[A-Za-z0-9_-]{6,}\.[A-Za-z0-9_-]+\.[A-Za-z0-9_-]+""")
    /**
     * Matches the word bearer in any case plus the following non-space run, so "Bearer abc"
     * becomes just "[redacted]".
     */
    private val BEARER = Regex("""(?i)bearer\s+\S+""")
    /**
     * Word boundaries keep keys like "zipcode" from matching, while the value is everything up to
     * the next whitespace.
     */
    private val SECRET_FIELD = Regex("""(?i)\b(token|password|passcode|secret|otp|code)\b["']?\s*[:=]\s*\S+""")
    private const val REDACTED = "[redacted]"
    private val SPACES = Regex("""\s+""")

    // Left-justify the level and source into fixed columns so each can be scanned on its own.
    private const val LEVEL_WIDTH = 9
    /**
     * padEnd never truncates, so a label longer than nine characters would push its message out of
     * column; "Network" leaves two spaces.
     */
    private const val SOURCE_WIDTH = 9

    private val TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")
    /**
     * Export uses the full date because one exported file can span several days, while the viewer
     * shows only TIME under a chosen day.
     */
    private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
}
