/*
 * Shortens a number to a few digits plus a K, M or B suffix, writing into a caller buffer and
 * returning the end index. The sign is handled here, and the unsigned scaled value is handed to
 * ChartPriceFormat. A zero decimal is then trimmed before the suffix is appended.
 */
package com.brinolix.client.core.chartmath.format

/**
 * Compact magnitude formatting (`1.2K`, `456M`, …).
 */
object CompactNumber {

    /**
     * Writes [value] into [buffer] at [offset] and returns the index one past the last char.
     *
     * Decision table:
     * - NaN / ±∞ → `"–"` (U+2013 EN DASH); callers can rely on the return being `offset + 1`.
     * - |v| < 1000 → plain 0-decimal formatting via [ChartPriceFormat.formatInto].
     * - Otherwise pick K/M/B suffix; when the scaled value is < 10, emit 1 decimal but strip
     *   the trailing `".0"` if the fractional part is zero, so `2.0K` reads as `2K`.
     */
    fun formatInto(value: Double, buffer: CharArray, offset: Int = 0): Int {
        if (value.isNaN() || value.isInfinite()) {
            return ChartPriceFormat.formatInto(value, 0, buffer, offset)
        }
        val abs = kotlin.math.abs(value)
        var pos = offset
        if (kotlin.math.round(abs) < 1_000.0) return ChartPriceFormat.formatInto(value, 0, buffer, offset)

        // The minus sign is written here and only abs is formatted afterwards, so ChartPriceFormat
        // never adds a second sign.
        if (value < 0) buffer[pos++] = '-'

        val suffix: Char
        var divider: Double
        when {
            kotlin.math.round(abs / 1_000_000.0) >= 1_000.0 -> { suffix = 'B'; divider = 1_000_000_000.0 }
            kotlin.math.round(abs / 1_000.0) >= 1_000.0 -> { suffix = 'M'; divider = 1_000_000.0 }
            else -> { suffix = 'K'; divider = 1_000.0 }
        }

        val scaled = abs / divider
        // For example, 2,345 scales to 2.345 and prints 2.3K, while 45,678 scales to 45.678, takes
        // 0 decimals and prints 46K.
        val digits = if (scaled < 10.0) 1 else 0
        var end = ChartPriceFormat.formatInto(scaled, digits, buffer, pos)

        // `2.0K` → `2K`: when one decimal is rendered and it is "0", drop it.
        if (digits == 1 && buffer[end - 1] == '0' && buffer[end - 2] == '.') {
            end -= 2
        }

        buffer[end++] = suffix
        return end
    }

    /** Allocating convenience. */
    fun format(value: Double): String {
        val buf = CharArray(ChartPriceFormat.BUFFER_SIZE)
        val end = formatInto(value, buf)
        return String(buf, 0, end)
    }
}
