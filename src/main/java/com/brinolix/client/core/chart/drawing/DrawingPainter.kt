/*
 * Renders chart drawing objects onto an Android Canvas from precomputed screen geometry in
 * DrawingShape, along with their anchor handles, the note selection outline and the lock badge.
 * draw resolves the drawing's color, width and dash once onto the frame's shared line paint, then
 * dispatches by DrawingType to the line, rectangle, channel, Fibonacci or note routines, which all
 * reuse that paint. Every paint, path and rect comes from frame.paints and is shared state, so
 * each routine sets the fields it needs and resets the path effects it changed. Note text layouts
 * come from the notes cache, and Fibonacci callouts are built in one reused text buffer.
 */
package com.brinolix.client.core.chart.drawing

import android.graphics.Canvas

import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.TextBuffer
import com.brinolix.client.core.chart.render.fadeAlpha
import com.brinolix.client.core.chart.render.withAlpha
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingShape
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.format.ChartPriceFormat

/**
 * Draws drawing objects through [ChartFrame]: widths are converted with `frame.dp`, dashes
 * come from the frame's paints, and colors are resolved through the frame's theme.
 */
class DrawingPainter {

    /** Cached note text layouts. */
    val notes = NoteLayouts()

    /** Scratch buffer for the Fibonacci level callouts. */
    private val text = TextBuffer()

    /** Draws [drawing] from its computed shape [s], faded by [alpha]. */
    fun draw(
        canvas: Canvas,
        frame: ChartFrame,
        drawing: Drawing,
        s: DrawingShape,
        alpha: Float = 1f,
    ) {
        // The theme maps the style's color reference to a color int, and the whole drawing is then
        // faded by alpha; every branch below derives its paints from this one color.
        val color = frame.theme.color(drawing.style.color).fadeAlpha(alpha)
        val p = frame.paints
        val line = p.line
        line.color = color
        line.strokeWidth = frame.dp(drawing.style.widthDp)
        // Width and dash are set on the shared line paint before dispatch, so line types,
        // rectangle borders, channel rails and Fibonacci level lines all take the style's width
        // and dash from here.
        line.pathEffect = p.effectOf(drawing.style.dash)

        when (drawing.type) {
            // The five line types share one segment in s.line as x0, y0, x1, y1, and nothing is
            // drawn for them when hasLine is false.
            DrawingType.TREND_LINE,
            DrawingType.RAY,
            DrawingType.EXTENDED_LINE,
            DrawingType.HORIZONTAL_LINE,
            DrawingType.VERTICAL_LINE,
            -> if (s.hasLine) canvas.drawLine(s.line[0], s.line[1], s.line[2], s.line[3], line)

            DrawingType.RECTANGLE -> {
                // The fill's alpha is the style's fill alpha times the fade, so fillAlpha 0.2 at
                // alpha 0.5 fills at 0.1, while the border keeps the faded stroke color.
                p.fill.color = color.withAlpha(drawing.style.fillAlpha * alpha)
                canvas.drawRect(s.rectLeft, s.rectTop, s.rectRight, s.rectBottom, p.fill)
                // The border is drawn after the fill so it sits on top of it.
                canvas.drawRect(s.rectLeft, s.rectTop, s.rectRight, s.rectBottom, line)
            }

            DrawingType.PARALLEL_CHANNEL -> drawChannel(canvas, frame, s, color)

            DrawingType.FIB_RETRACEMENT,
            DrawingType.FIB_EXTENSION,
            -> drawFibonacci(canvas, frame, drawing, s, color)

            DrawingType.TEXT_NOTE -> drawNote(canvas, frame, drawing, s, color, alpha)
        }
        // Clearing the dash keeps it off later users of the shared line paint, such as drawLock;
        // the color and width set above stay on the paint.
        line.pathEffect = null
    }

    /**
     * The anchor handles: each a filled circle over a larger ring in the background color.
     */
    fun drawHandles(canvas: Canvas, frame: ChartFrame, s: DrawingShape, locked: Boolean) {
        val fill = frame.paints.fill
        // The radius is half the handle diameter, so 10dp gives a 5dp dot drawn over a 7dp disc of
        // background color, leaving a 2dp border around each dot.
        val r = frame.dp(DrawingPainter.HANDLE_DP) / 2f
        val ring = frame.dp(DrawingPainter.HANDLE_RING_DP)
        // handleCount bounds the reads of hx and hy, and handles are painted in anchor order, so a
        // later handle covers an earlier one where they overlap.
        for (i in 0 until s.handleCount) {
            fill.color = frame.theme.bg
            canvas.drawCircle(s.hx[i], s.hy[i], r + ring, fill)
            // Locked drawings get handles in the theme's disabled text color; unlocked ones get
            // the primary color.
            fill.color = if (locked) frame.theme.textDisabled else frame.theme.primary
            canvas.drawCircle(s.hx[i], s.hy[i], r, fill)
        }
    }

    /** The 1.5dp outline around a selected note. */
    fun drawNoteSelection(canvas: Canvas, frame: ChartFrame, s: DrawingShape) {
        val outline = frame.paints.outline
        outline.color = frame.theme.primary
        outline.strokeWidth = frame.dp(1.5f)
        // The box grows by 2dp on every side and the corner radius by the same 2dp, so the default
        // 6dp corners become 8dp and the outline runs parallel to the box edge.
        val pad = frame.dp(2f)
        // frame.paints.rect is a shared scratch rect, overwritten here and in drawNote.
        frame.paints.rect.set(
            s.boxLeft - pad,
            s.boxTop - pad,
            s.boxRight + pad,
            s.boxBottom + pad,
        )
        canvas.drawRoundRect(
            frame.paints.rect,
            frame.dp(DrawingPainter.NOTE_RADIUS_DP) + pad,
            frame.dp(DrawingPainter.NOTE_RADIUS_DP) + pad,
            outline,
        )
        // Restores the outline's 1dp width.
        outline.strokeWidth = frame.dp(1f)
    }

    /**
     * A locked drawing's padlock, drawn on a surface disc at ([x], [y]).
     */
    fun drawLock(canvas: Canvas, frame: ChartFrame, x: Float, y: Float) {
        val fill = frame.paints.fill
        val size = frame.dp(DrawingPainter.LOCK_DP)
        fill.color = frame.theme.surface2
        canvas.drawCircle(x, y, size * 0.8f, fill)
        // The glyph is stroked with the shared line paint; only its color is set here, so its
        // stroke width and path effect are whatever the last user left on it.
        val stroke = frame.paints.line
        stroke.color = frame.theme.textSecondary
        DrawingGlyph.LOCK.draw(canvas, x, y, size, stroke)
    }

    // region types

    /**
     * Parallel channel: a faint fill between the two rails, both rails, and a dashed middle line.
     */
    private fun drawChannel(canvas: Canvas, frame: ChartFrame, s: DrawingShape, color: Int) {
        val p = frame.paints
        if (s.hasLine && s.hasLine2) {
            val path = p.path
            path.reset()
            // The quad runs along rail one from start to end, then back along rail two from end to
            // start, so its outline does not cross itself when both rails run the same way.
            path.moveTo(s.line[0], s.line[1])
            path.lineTo(s.line[2], s.line[3])
            path.lineTo(s.line2[2], s.line2[3])
            path.lineTo(s.line2[0], s.line2[1])
            path.close()
            p.fill.color = color.fadeAlpha(0.06f)
            canvas.drawPath(path, p.fill)
            // Emptying the shared path afterwards leaves no channel geometry in it for the next
            // user.
            path.reset()
        }
        val line = p.line
        // Rails use the line paint exactly as draw configured it, with the style's width and dash.
        if (s.hasLine) canvas.drawLine(s.line[0], s.line[1], s.line[2], s.line[3], line)
        if (s.hasLine2) canvas.drawLine(s.line2[0], s.line2[1], s.line2[2], s.line2[3], line)
        if (s.hasMiddle) {
            val dashed = p.dashed
            // The middle line is always 1dp with the level dash and 0.6 of the drawing's color,
            // whatever the style's width and dash.
            dashed.color = color.fadeAlpha(MIDDLE_ALPHA)
            dashed.strokeWidth = frame.dp(1f)
            dashed.pathEffect = p.levelDash
            canvas.drawLine(s.middle[0], s.middle[1], s.middle[2], s.middle[3], dashed)
            dashed.pathEffect = null
        }
    }

    /**
     * Fibonacci retracement or extension: the swing anchors come from ax and ay, and the level ys,
     * values and prices from the parallel level arrays, all indexed below levelCount.
     */
    private fun drawFibonacci(
        canvas: Canvas,
        frame: ChartFrame,
        drawing: Drawing,
        s: DrawingShape,
        color: Int,
    ) {
        val p = frame.paints
        // The swing and (for extensions) its projection
        val dashed = p.dashed
        dashed.color = color.fadeAlpha(TREND_ALPHA)
        dashed.strokeWidth = frame.dp(1f)
        dashed.pathEffect = p.levelDash
        canvas.drawLine(s.ax[0], s.ay[0], s.ax[1], s.ay[1], dashed)
        if (drawing.type == DrawingType.FIB_EXTENSION) {
            canvas.drawLine(s.ax[1], s.ay[1], s.ax[2], s.ay[2], dashed)
        }
        dashed.pathEffect = null

        // Level bands between consecutive levels, alternating strong and weak tints.
        val fill = p.fill
        // levelCount levels make levelCount - 1 bands, so zero or one level draws none; bands
        // start strong and alternate, so with fillAlpha 0.25 band 0 fills at 0.2 and band 1 at
        // 0.1.
        for (i in 0 until s.levelCount - 1) {
            val strength = if (i % 2 == 0) BAND_STRONG else BAND_WEAK
            fill.color = color.fadeAlpha(drawing.style.fillAlpha * strength)
            // min and max put the two level ys in top-to-bottom order, so the rect is valid
            // whether the levels run up or down the screen.
            canvas.drawRect(
                s.levelLeft,
                Math.min(s.levelY[i], s.levelY[i + 1]),
                s.levelRight,
                Math.max(s.levelY[i], s.levelY[i + 1]),
                fill,
            )
        }

        // Level lines with callouts in the drawing's color: the level value, then its price
        // in parentheses.
        val line = p.line
        val number = p.number
        number.color = color
        // Labels start 4dp in from the levels' left edge, with that edge clamped to 0 so callouts
        // stay in view when the levels begin left of the visible area.
        val labelX = Math.max(s.levelLeft, 0f) + frame.dp(LABEL_PAD_DP)
        val digits = frame.model.digits
        for (i in 0 until s.levelCount) {
            val y = s.levelY[i]
            canvas.drawLine(s.levelLeft, y, s.levelRight, y, line)
            // The scratch buffer is cleared for each level and then holds the trimmed level value,
            // a space, and the price in parentheses at the model's digits, drawn 3dp above the
            // line.
            text.clear()
            appendLevel(text, s.levelValue[i])
            text.append(' ').append('(').price(s.levelPrice[i], digits).append(')')
            text.draw(canvas, labelX, y - frame.dp(LABEL_LIFT_DP), number)
        }
    }

    /** The note's box, drawn here; its measured layout was computed by [notes]. */
    private fun drawNote(canvas: Canvas, frame: ChartFrame, drawing: Drawing, s: DrawingShape,
                         color: Int, alpha: Float) {
        // The box bounds come from s, while the wrapped lines, ascent and line height come from
        // the cached layout.
        val layout = notes.layout(drawing, frame)
        val fill = frame.paints.fill
        // The box background uses the theme's surface tone, not the drawing's color; only the text
        // takes the drawing's color. The box fades with the drawing.
        fill.color = frame.theme.surface2.withAlpha(NOTE_BG_ALPHA * alpha)
        val radius = frame.dp(NOTE_RADIUS_DP)
        frame.paints.rect.set(s.boxLeft, s.boxTop, s.boxRight, s.boxBottom)
        canvas.drawRoundRect(frame.paints.rect, radius, radius, fill)

        val paint = notes.paint
        paint.color = color
        // The same 6dp pad insets the text from both the box's left edge and its top.
        val pad = frame.dp(6f)
        // The first baseline sits one ascent below the padded top
        var baseline = s.boxTop + pad - layout.ascent
        for (line in layout.lines) {
            canvas.drawText(line, s.boxLeft + pad, baseline, paint)
            // Each further line sits one lineHeight below the previous baseline.
            baseline += layout.lineHeight
        }
    }

    // endregion

    companion object {
        /**
         * Fill strength of the even Fibonacci bands.
         */
        private const val BAND_STRONG = 0.8f

        /**
         * Fill strength of the odd Fibonacci bands.
         */
        private const val BAND_WEAK = 0.4f

        /**
         * Handle diameter and the width of the background ring around it.
         */
        const val HANDLE_DP = 10f
        const val HANDLE_RING_DP = 2f

        /**
         * The padlock's size; the disc behind it has a radius of 0.8 of this.
         */
        const val LOCK_DP = 14f

        /**
         * Callout text sits just above its level, inset from the left.
         */
        private const val LABEL_LIFT_DP = 3f
        private const val LABEL_PAD_DP = 4f

        /**
         * The channel's dashed middle line fades to this alpha.
         */
        private const val MIDDLE_ALPHA = 0.6f

        /**
         * Note box: the surface tone at 80%, 6dp corners.
         */
        private const val NOTE_BG_ALPHA = 0.8f
        /**
         * Shared by drawNote and drawNoteSelection, so the selection outline's corners follow the
         * note box's corners.
         */
        const val NOTE_RADIUS_DP = 6f

        /**
         * The Fibonacci swing lines fade to this alpha.
         */
        private const val TREND_ALPHA = 0.6f

        /**
         * Appends [level] with up to three decimals, trailing zeros trimmed.
         */
        fun appendLevel(buffer: TextBuffer, level: Double) {
            val start = buffer.length
            // formatInto writes three decimals into the buffer's chars from start and returns the
            // new end, which becomes the length.
            buffer.length = ChartPriceFormat.formatInto(level, 3, buffer.chars, start)
            var end = buffer.length
            var hasDot = false
            // Only the newly written characters are scanned, and the end > start guards below keep
            // the trim inside them, so earlier buffer text is never cut.
            for (i in start until end) {
                if (buffer.chars[i] == '.') hasDot = true
            }
            // Drop trailing zeros of the fraction, and the dot if nothing remains after it
            if (hasDot) {
                // Only text containing a dot is trimmed: 0.500 becomes 0.5 and 1.000 becomes 1,
                // while a dotless 100 keeps its zeros.
                while (end > start && buffer.chars[end - 1] == '0') end--
                if (end > start && buffer.chars[end - 1] == '.') end--
            }
            buffer.length = end
        }
    }
}
