/*
 * Turns optional wire strings and byte counts into display text, and falls back to a dash
 * placeholder wherever a value is missing or cannot be read. The two instant formatters share the
 * same path: parseInstant, then a zone conversion, then one of two locale-aware formatters.
 * calendarDate parses a plain local date on its own. fileSize is pure arithmetic on a byte count.
 */
package com.brinolix.client.feature.profile.ui

import com.brinolix.client.feature.auth.data.parseInstant

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Date / size formatting with an **explicit timezone**. Instants are rendered in the
 * given zone (the device zone by default) using the default locale's localized
 * patterns (`FormatStyle`); missing or unparseable values render as [NO_VALUE].
 */
object ProfileFormat {

    const val NO_VALUE = "—"

    /** Localized medium date with short time, e.g. `"May 18, 2026, 5:47 PM"`. */
    fun dateTime(iso: String?, zone: ZoneId = ZoneId.systemDefault()): String {
        // A null from parseInstant returns the placeholder before any zone conversion is
        // attempted.
        val instant = parseInstant(iso) ?: return NO_VALUE
        // The zone decides the calendar day shown, e.g. an instant at 23:30 UTC renders as the
        // following day in a zone at UTC+2.
        return instant.atZone(zone).format(dateTimeFormatter) ?: NO_VALUE
    }

    /** Localized medium date, e.g. `"May 18, 2026"`. */
    fun date(iso: String?, zone: ZoneId = ZoneId.systemDefault()): String {
        val instant = parseInstant(iso) ?: return NO_VALUE
        return instant.atZone(zone).format(dateFormatter) ?: NO_VALUE
    }

    /** Date-only wire fields are already calendar dates — format without
     * converting a nonexistent time-of-day through a zone. */
    fun calendarDate(isoDate: String?): String {
        // A null input returns the placeholder without reaching the parser.
        if (isoDate == null) return NO_VALUE
        return try {
            // LocalDate.parse accepts only the ISO year-month-day form; any other text throws and
            // is caught below.
            LocalDate.parse(isoDate).format(dateFormatter) ?: NO_VALUE
        } catch (_: DateTimeParseException) {
            NO_VALUE
        }
    }

    /** True when [iso] is a real instant in the past relative to [now]. */
    fun isPast(iso: String?, now: Instant = Instant.now()): Boolean {
        // An absent or unreadable value counts as not past.
        val instant = parseInstant(iso) ?: return false
        // The comparison is strict, so an instant equal to now is not past.
        return instant.isBefore(now)
    }

    /** e.g. `340 KB`, `1.8 MB` — binary (1024) with locale-neutral units. */
    fun fileSize(bytes: Long): String = when {
        // Example: 1,887,437 bytes / 1,048,576 = 1.8000002, giving "1.8 MB". Locale.US keeps the
        // decimal point a dot.
        bytes >= BYTES_PER_MB -> String.format(java.util.Locale.US, "%.1f MB", bytes / BYTES_PER_MB.toDouble())
        // Integer division truncates, e.g. 1,500 bytes / 1024 = 1, giving "1 KB". Zero and
        // negative counts fall through to the byte branch.
        bytes >= BYTES_PER_KB -> "${bytes / BYTES_PER_KB} KB"
        else -> "$bytes B"
    }

    /**
     * Both thresholds are binary, so 1 KB is 1024 bytes and 1 MB is 1,048,576 bytes.
     */
    private const val BYTES_PER_KB = 1024L
    private const val BYTES_PER_MB = 1024L * 1024L

    /**
     * The custom getter builds a new formatter on every access, so a change of default locale
     * shows on the next call instead of being fixed when the object is first loaded.
     */
    private val dateTimeFormatter: DateTimeFormatter
        get() = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(Locale.getDefault())

    private val dateFormatter: DateTimeFormatter
        get() = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(Locale.getDefault())
}
