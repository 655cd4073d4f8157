/*
 * Writes doubles as fixed-decimal text into caller-owned char arrays and returns the index just
 * past the last character, so writers can be chained along one buffer. formatInto picks either the
 * BigDecimal path or the fast integer path, and writeUnits and writeLong turn the resulting units
 * into digits. The signed, percent and padded writers build on these, and only the constant POW10
 * table is shared between calls.
 */
package com.brinolix.client.core.chartmath.format

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.floor

/**
 * Fixed-decimal formatting of [Double] into a caller-supplied [CharArray].
 *
 * Pipeline, in order:
 *  1. **Large magnitudes.** A scaled magnitude at or above [MAX_EXACT] is formatted by
 *     [BigDecimal.valueOf]`.setScale(HALF_UP)`.
 *  2. **Near tie.** If the scaled magnitude's fractional part is within tolerance of 0.5, the same
 *     [BigDecimal] `HALF_UP` rounding decides.
 *  3. **Fast path.** Round half-up *on the scaled number*, then write integer digits.
 *
 * NaN and infinite values are written as a single en dash.
 */
object ChartPriceFormat {

    /** Size of the buffer [format] allocates. */
    const val BUFFER_SIZE = 48

    /** Scaled magnitudes at or above this are formatted through [BigDecimal]. */
    private const val MAX_EXACT = 1e15

    /** Powers of ten, `10^0` to `10^18`. */
    private val POW10 = LongArray(19) { var v = 1L; repeat(it) { v *= 10 }; v }

    /** Formats [value] at exactly [digits] decimals. Clamped to `0..12`. */
    fun formatInto(value: Double, digits: Int, buffer: CharArray): Int =
        formatInto(value, digits, buffer, 0)

    fun formatInto(value: Double, digits: Int, buffer: CharArray, offset: Int): Int {
        // Clamping keeps POW10[d] inside the table.
        val d = digits.coerceIn(0, 12)
        if (value.isNaN() || value.isInfinite()) return writeDash(buffer, offset)

        val negative = value < 0.0
        val magnitude = abs(value)
        val scaled = magnitude * POW10[d]
        // From 1e15 up, a double carries too few fractional bits for the floor-and-fraction split
        // below to be meaningful.
        if (scaled >= MAX_EXACT) return exact(value, d, buffer, offset)

        val floor = floor(scaled)
        val frac = scaled - floor
        // Near-ties go to BigDecimal. For example, 1.005 at 2 digits scales to 100.49999999999999,
        // about 1e-14 from .5, so BigDecimal.valueOf reads 1.005 and rounds HALF_UP to 1.01 where
        // the fast path would give 1.00.
        if (abs(frac - 0.5) <= 2e-15 * scaled + 1e-9) return exact(value, d, buffer, offset)

        val units = floor.toLong() + if (frac > 0.5) 1 else 0
        // The sign is dropped when the units round to zero, so -0.001 at 2 digits prints 0.00, not
        // -0.00.
        return writeUnits(units, negative && units != 0L, d, buffer, offset)
    }

    /** Allocating convenience. */
    fun format(value: Double, digits: Int): String {
        val buf = CharArray(BUFFER_SIZE)
        return String(buf, 0, formatInto(value, digits, buf))
    }

    /**
     * Formats [value] signed: `+` before positive values that don't round to zero, `-` before
     * negative, nothing for zero. Keys off the *rounded* value so `+0.00` never appears.
     */
    fun formatSignedInto(value: Double, digits: Int, buffer: CharArray, offset: Int): Int {
        var o = offset
        // 0.004 at 2 digits scales to 0.4, which is under 0.5, so it prints 0.00 with no sign,
        // while 0.006 prints +0.01. Negative values get their minus from formatInto.
        if (value > 0.0 && formatsAboveZero(value, digits)) buffer[o++] = '+'
        return formatInto(value, digits, buffer, o)
    }

    /** [formatInto] suffixed with `%`, optionally signed. Percentages are always rendered at 2dp. */
    fun formatPercentInto(value: Double, buffer: CharArray, offset: Int, signed: Boolean = true): Int {
        val o = if (signed) formatSignedInto(value, 2, buffer, offset)
                else formatInto(value, 2, buffer, offset)
        buffer[o] = '%'
        return o + 1
    }

    /** True iff [value] survives rounding to a non-zero magnitude at [digits]. */
    private fun formatsAboveZero(value: Double, digits: Int): Boolean = POW10[digits.coerceIn(0, 12)] * value >= 0.5

    private fun writeUnits(units: Long, negative: Boolean, digits: Int, buffer: CharArray, offset: Int): Int {
        val pow = POW10[digits]
        val intPart = units / pow
        val fracPart = units % pow
        var o = offset
        if (negative) buffer[o++] = '-'
        o = writeLong(intPart, buffer, o)
        if (digits > 0) {
            buffer[o++] = '.'
            // Stepping div down from pow / 10 writes exactly digits characters and keeps leading
            // zeros: units 305 at 2 digits gives integer part 3 and fraction 5, printed as 3.05.
            var div = pow / 10
            var frac = fracPart
            while (div > 0) {
                buffer[o++] = ('0' + (frac / div).toInt())
                frac %= div
                div /= 10
            }
        }
        return o
    }

    /** Writes a non-negative [value] without separators; negative values write nothing. */
    fun writeLong(value: Long, buffer: CharArray, offset: Int): Int {
        if (value == 0L) { buffer[offset] = '0'; return offset + 1 }
        var len = 0
        var n = value
        // Counting the digits first lets the second loop fill right to left: 407 gives len 3, and
        // the loop writes 7, 0, 4 from offset + 2 down to offset.
        while (n > 0) { len++; n /= 10L }
        var q = value
        var i = offset + len
        while (q > 0) { buffer[--i] = ('0' + (q % 10L).toInt()); q /= 10L }
        return offset + len
    }

    /** Writes [value] zero-padded to at least [width] digits. Unbounded width if value needs more. */
    fun writePadded(value: Long, width: Int, buffer: CharArray, offset: Int): Int {
        var len = 1
        // Starting len at 1 and counting from value / 10 makes 0 one digit wide; value 7 at width
        // 3 prints 007.
        var n = value / 10L
        while (n > 0) { len++; n /= 10L }
        var o = offset
        repeat(maxOf(0, width - len)) { buffer[o++] = '0' }
        return writeLong(value, buffer, o)
    }

    private fun exact(value: Double, digits: Int, buffer: CharArray, offset: Int): Int {
        // valueOf uses the double's shortest decimal string, and toPlainString avoids exponent
        // notation. The copy is cut to the space left in the buffer.
        val s = BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString()
        val len = minOf(s.length, buffer.size - offset)
        s.toCharArray(buffer, offset, 0, len)
        return offset + len
    }

    private fun writeDash(buffer: CharArray, offset: Int): Int { buffer[offset] = '–'; return offset + 1 }
}
