/*
 * Wraps a text note into lines no wider than 240 dp and computes its padded box size, caching the
 * result per drawing id so repeated frames reuse it. layout converts the drawing's text size and
 * the widths through the ChartFrame's sp and dp functions. It leaves the shared paint set to that
 * size even on a cache hit. Neither the lazy paint nor the HashMap is synchronized, so calls must
 * come from one thread at a time.
 */
package com.brinolix.client.core.chart.drawing

import android.graphics.Paint
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chartmath.drawing.Drawing

/** Cache of multi-line text-note layouts, keyed by drawing id. */
class NoteLayouts {
    /** Anti-aliased paint used for text measurement, created on first use. */
    val paint: Paint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val layouts = HashMap<String, NoteLayout>()

    /** The cached layout for [drawing] if its text and size are unchanged, or a fresh one. */
    fun layout(drawing: Drawing, frame: ChartFrame): NoteLayout {
        val text = drawing.text.orEmpty()
        val size = frame.sp(drawing.style.textSizeSp.toFloat())
        val cached = layouts[drawing.id]
        // This is set before the cache check, so the paint matches this note's size whether the
        // cached layout or a new one is returned.
        paint.textSize = size
        if (cached != null && cached.text == text && cached.sizePx == size) return cached
        val maxWidth = frame.dp(MAX_WIDTH_DP)
        val lines = ArrayList<String>()
        for (paragraph in text.split('\n')) {
            if (paragraph.isEmpty()) {
                lines += ""
                continue
            }
            var start = 0
            while (start < paragraph.length) {
                // breakText counts how many characters fit in maxWidth. coerceAtLeast(1) forces
                // progress when even one character is too wide, which prevents an endless loop.
                var count = paint.breakText(paragraph, start, paragraph.length, true, maxWidth, null).coerceAtLeast(1)
                if (start + count < paragraph.length) {
                    // Backs up to the last space in the fitted run so words are not split. For
                    // example, if "buy the dip" fits only 9 characters, the line breaks after the
                    // space at index 7, count becomes 8, and the line is "buy the".
                    val space = paragraph.lastIndexOf(' ', start + count - 1)
                    if (space > start) count = space - start + 1
                }
                lines += paragraph.substring(start, start + count).trimEnd()
                start += count
            }
        }
        val textWidth = lines.fold(0f) { acc, line -> maxOf(acc, paint.measureText(line)) }
        val metrics = paint.fontMetrics
        val lineHeight = metrics.descent - metrics.ascent
        val pad = frame.dp(PADDING_DP)
        val layout = NoteLayout(
            text = text,
            sizePx = size,
            lines = lines,
            width = textWidth + 2 * pad,
            height = lineHeight * lines.size + 2 * pad,
            ascent = metrics.ascent,
            lineHeight = lineHeight,
        )
        // Rather than evicting one entry, the whole map is cleared once it holds more than 256
        // layouts, which bounds memory.
        if (layouts.size > MAX_CACHED) layouts.clear()
        layouts[drawing.id] = layout
        return layout
    }

    /** Wrapped text box metrics, all in pixels. */
    class NoteLayout(
        val text: String,
        val sizePx: Float,
        val lines: List<String>,
        /** Box width incl. padding. */
        val width: Float,
        /** Box height incl. padding. */
        val height: Float,
        /** Font ascent at the text size (negative, above the baseline). */
        val ascent: Float,
        val lineHeight: Float,
    )

    companion object {
        private const val MAX_CACHED = 256
        private const val MAX_WIDTH_DP = 240f

        /** Inner padding of the note box, in dp. */
        const val PADDING_DP = 6f
    }
}
