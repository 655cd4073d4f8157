/*
 * Builds chart labels in one fixed char array without making a String per frame. clear() resets
 * the length, and chained writers then append formatted values at the current end. width()
 * measures only the filled range and draw() paints only that range. Each writer saves the returned
 * end position as the new length, so a label is built by chained calls on one buffer that start
 * with clear(), or it is appended after the old text.
 */
package com.brinolix.client.core.chart.render

import android.graphics.Canvas
import android.graphics.Paint

import com.brinolix.client.core.chartmath.format.ChartPriceFormat
import com.brinolix.client.core.chartmath.format.CompactNumber

import kotlin.math.min

/**
 * Reusable char scratch for chart value text: write into one buffer, draw as a char range.
 */
class TextBuffer(capacity: Int = 96) {
    val chars = CharArray(capacity)
    var length = 0

    /** Start a fresh write; returns `this` for chaining. */
    fun clear(): TextBuffer {
        length = 0
        return this
    }

    fun price(value: Double, digits: Int): TextBuffer {
        length = ChartPriceFormat.formatInto(value, digits, chars, length)
        return this
    }

    fun signed(value: Double, digits: Int): TextBuffer {
        length = ChartPriceFormat.formatSignedInto(value, digits, chars, length)
        return this
    }

    fun percent(value: Double, signed: Boolean = true): TextBuffer {
        length = ChartPriceFormat.formatPercentInto(value, chars, length, signed)
        return this
    }

    fun compact(value: Double): TextBuffer {
        length = CompactNumber.formatInto(value, chars, length)
        return this
    }

    fun padded(value: Long, width: Int): TextBuffer {
        length = ChartPriceFormat.writePadded(value, width, chars, length)
        return this
    }

    fun append(text: String): TextBuffer {
        // Text past the remaining capacity is cut off rather than throwing, and a full buffer
        // takes nothing.
        val n = min(text.length, chars.size - length)
        text.toCharArray(chars, length, 0, n) // allocation-free char copy
        length += n
        return this
    }

    fun append(c: Char): TextBuffer {
        if (length < chars.size) {
            chars[length] = c
            length++
        }
        return this
    }

    fun width(paint: Paint): Float = if (length == 0) 0f else paint.measureText(chars, 0, length)

    fun draw(canvas: Canvas, x: Float, baseline: Float, paint: Paint) {
        if (length > 0) canvas.drawText(chars, 0, length, x, baseline, paint)
    }

    /** Writes a countdown rounded up to whole seconds: "Nd HHh", "H:MM:SS" or "MM:SS". */
    fun countdown(remainingMs: Long): TextBuffer {
        // Adding 999 before dividing rounds up, so 1,001 ms becomes 2 s; negative input is treated
        // as 0 and shows as "00:00".
        val secs = (remainingMs.coerceAtLeast(0L) + 999L) / 1000L
        val d = secs / 86_400L
        val h = (secs % 86_400L) / 3_600L
        val m = (secs % 3_600L) / 60L
        val s = secs % 60L
        when {
            // Example: 90,061 s gives d=1 and h=1, so the text is "1d 01h" and minutes and seconds
            // are dropped; 3,725 s gives h=1, m=2, s=5, which is "1:02:05".
            d > 0 -> padded(d, 1).append('d').append(' ').padded(h, 2).append('h')
            h > 0 -> padded(h, 1).append(':').padded(m, 2).append(':').padded(s, 2)
            else -> padded(m, 2).append(':').padded(s, 2)
        }
        return this
    }
}
