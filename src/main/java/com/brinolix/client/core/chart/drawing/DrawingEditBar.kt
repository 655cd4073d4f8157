/*
 * Draws the floating edit bar for the selected drawing and later maps taps on it back to edits.
 * draw rebuilds the item codes from the controller's swatch state and stores the bar's geometry in
 * fields. hit reads those same fields, so it only matches what the last draw call laid out. hit
 * returns a deferred action rather than editing directly; when run, the action changes the
 * controller, and the next draw shows the result.
 */
package com.brinolix.client.core.chart.drawing

import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingEdit
import com.brinolix.client.core.chartmath.drawing.DrawingShape
import com.brinolix.client.core.chartmath.drawing.DrawingSpec
import com.brinolix.client.core.chartmath.drawing.LineDash

/**
 * The selected drawing's floating edit bar: swatch dots / width / dash / lock / settings / delete.
 */
internal class DrawingEditBar {
    /**
     * Item codes for the current layout: 0 to 5 are the main-bar tools, and 100 + i is color
     * swatch i. The capacity is MAX_ITEMS.
     */
    private val items = IntArray(MAX_ITEMS)
    private var count = 0
    private var swatches = false
    private var visible = false
    private var drawingId: String? = null
    private var left = 0f
    private var top = 0f
    private var height = 0f
    private var itemWidth = 0f

    /**
     * Clearing drawingId makes hit return null until the next draw.
     */
    fun hide() {
        visible = false
        drawingId = null
    }

    /** Render the bar above (or below) [s]'s bounds. */
    fun draw(
        canvas: Canvas, frame: ChartFrame, controller: DrawingController,
        drawing: Drawing, s: DrawingShape, avoidTop: Float,
    ) {
        // The row is rebuilt from controller state on every draw, so opening or closing swatches
        // takes effect on the next frame.
        swatches = controller.swatchesOpen
        count = 0
        if (swatches) {
            for (i in DrawingSpec.COLORS.indices) items[count++] = 100 + i
        } else {
            items[count++] = COLOR
            // Width and dash appear only for line-bearing types, so the main bar has either four
            // or six items.
            if (DrawingSpec.hasLine(drawing.type)) {
                items[count++] = WIDTH
                items[count++] = DASH
            }
            items[count++] = LOCK
            items[count++] = SETTINGS
            items[count++] = DELETE
        }
        val main = frame.main
        val pad = frame.dp(MARGIN_DP)
        height = frame.dp(HEIGHT_DP)
        // Color dots already draw 22dp; the main bar uses the standard 48dp touch target.
        val glyphCell = if (swatches) SWATCH_WIDTH_DP else ITEM_WIDTH_DP
        // Each cell is its preferred size, shrunk to an equal share of the plot width when the row
        // would not fit. For example, at 2px/dp six 96px cells need 576px; with plotRight 500 and
        // pad 8, each cell shrinks to 484/6 ≈ 80.7px.
        itemWidth = minOf(frame.dp(glyphCell), (frame.plotRight - 2 * pad) / count)
        val width = itemWidth * count
        val gap = frame.dp(GAP_DP)
        val cx = (s.boundsLeft + s.boundsRight) / 2f
        // Centres the bar over the shape and clamps it inside the plot. maxOf keeps the upper
        // bound at least pad, because coerceIn throws when its range is empty, which happens when
        // the bar is wider than the free space.
        left = (cx - width / 2f).coerceIn(pad, maxOf(pad, frame.plotRight - pad - width))
        // The preferred position is above the shape, one gap clear of its bounds.
        var y = s.boundsTop - gap - height
        val below = s.boundsBottom + gap
        // If the bar above would cross the pane top or avoidTop, it goes below the shape. If below
        // also overflows the pane bottom, the bar is centred and pinned to the top limit instead.
        if (y < maxOf(main.top + pad, avoidTop)) {
            y = if (below + height <= main.bottom - pad) below else {
                // Neither side fits beside a full-width shape: overlap it, dead center.
                left = maxOf(pad, (frame.plotRight - width) / 2f)
                maxOf(main.top + pad, avoidTop)
            }
        }
        // These stored values are the only geometry hit uses.
        top = y
        drawingId = drawing.id
        visible = true

        val p = frame.paints
        val t = frame.theme
        val r = frame.dp(RADIUS_DP)
        p.rect.set(left, top, left + width, top + height)
        p.fill.color = t.surface2
        canvas.drawRoundRect(p.rect, r, r, p.fill)
        p.outline.color = t.stroke1
        canvas.drawRoundRect(p.rect, r, r, p.outline)
        val cy = top + height / 2f
        // Item i is centred at left + (i + 0.5) × itemWidth, matching the index arithmetic in hit.
        for (i in 0 until count) drawItem(canvas, frame, drawing, items[i], left + (i + 0.5f) * itemWidth, cy)
    }

    /**
     * Paints are shared through frame.paints, so each branch sets its own color and width.
     */
    private fun drawItem(canvas: Canvas, frame: ChartFrame, d: Drawing, item: Int, cx: Float, cy: Float) {
        val p = frame.paints
        val t = frame.theme
        val glyph = frame.dp(GLYPH_DP)
        // Starts from no dash, so a path effect left on the shared line paint never leaks into a
        // glyph.
        p.line.pathEffect = null
        when {
            item >= 100 -> {
                val c = DrawingSpec.COLORS[item - 100]
                p.fill.color = t.color(c)
                canvas.drawCircle(cx, cy, frame.dp(SWATCH_DP) / 2f, p.fill)
                // A ring around the dot marks the drawing's current color.
                if (c == d.style.color) {
                    p.outline.color = t.textPrimary
                    p.outline.strokeWidth = frame.dp(2f)
                    canvas.drawCircle(cx, cy, frame.dp(SWATCH_DP) / 2f + frame.dp(3f), p.outline)
                    // Puts the outline width back to 1dp after drawing the ring.
                    p.outline.strokeWidth = frame.dp(1f)
                }
            }
            item == COLOR -> {
                p.fill.color = t.color(d.style.color)
                canvas.drawCircle(cx, cy, frame.dp(COLOR_DOT_DP) / 2f, p.fill)
                p.outline.color = t.stroke2
                canvas.drawCircle(cx, cy, frame.dp(COLOR_DOT_DP) / 2f + frame.dp(2f), p.outline)
            }
            item == WIDTH -> {
                p.line.color = t.textPrimary
                // Clamped to 1–4dp so the width sample stays readable inside the bar.
                p.line.strokeWidth = frame.dp(d.style.widthDp.coerceIn(1f, 4f))
                canvas.drawLine(cx - glyph / 2f, cy, cx + glyph / 2f, cy, p.line)
            }
            item == DASH -> {
                p.line.color = t.textPrimary
                p.line.strokeWidth = frame.dp(1.5f)
                p.line.pathEffect =
                    if (d.style.dash == LineDash.SOLID) null else p.effectOf(d.style.dash)
                canvas.drawLine(cx - glyph / 2f, cy, cx + glyph / 2f, cy, p.line)
                // Clears the dash again so later users of the shared line paint draw solid.
                p.line.pathEffect = null
            }
            item == LOCK -> {
                p.line.color = if (d.locked) t.primary else t.textPrimary
                (if (d.locked) DrawingGlyph.LOCK else DrawingGlyph.UNLOCK).draw(canvas, cx, cy, glyph, p.line)
            }
            item == SETTINGS -> {
                p.line.color = t.textPrimary
                DrawingGlyph.SETTINGS.draw(canvas, cx, cy, glyph, p.line)
            }
            item == DELETE -> {
                p.line.color = t.danger
                DrawingGlyph.DELETE.draw(canvas, cx, cy, glyph, p.line)
            }
        }
    }

    /** Score a tap against the floating bar; null if it missed. */
    fun hit(offset: Offset, frame: ChartFrame, controller: DrawingController): (() -> Unit)? {
        // A tap counts only while the bar is visible and still belongs to the currently selected
        // drawing.
        val id = drawingId ?: return null
        if (!visible || controller.selectedId != id) return null
        // Finger-sized vertical slack for the 40dp bar: horizontal must be exact, vertical forgiving.
        val slack = maxOf(0f, (frame.dp(TOUCH_DP) - height) / 2f)
        if (offset.y < top - slack || offset.y > top + height + slack) return null
        if (offset.x < left || offset.x > left + itemWidth * count) return null
        // The coerce handles a tap exactly on the right edge. For example, x = left + itemWidth ×
        // count gives index count, which is clamped to count − 1.
        val index = (((offset.x - left) / itemWidth).toInt()).coerceIn(0, count - 1)
        val item = items[index]
        // The item code is captured now, so the action applies to the button under the finger even
        // if the layout changes before it runs.
        return {
            when {
                item >= 100 -> {
                    controller.update(id) { d -> DrawingEdit.withColor(d, DrawingSpec.COLORS[item - 100]) }
                    // Picking a color closes the swatch row, so the next draw shows the main bar
                    // again.
                    controller.swatchesOpen = false
                }
                item == COLOR -> controller.swatchesOpen = true
                item == WIDTH -> controller.update(id) { d -> DrawingEdit.withNextWidth(d) }
                item == DASH -> controller.update(id) { d -> DrawingEdit.withNextDash(d) }
                item == LOCK -> controller.update(id) { d -> d.copy(locked = !d.locked) }
                item == SETTINGS -> controller.settingsId = id
                item == DELETE -> controller.delete(id)
            }
        }
    }

    private companion object {
        const val COLOR = 0
        const val WIDTH = 1
        const val DASH = 2
        const val LOCK = 3
        const val SETTINGS = 4
        const val DELETE = 5
        const val SWATCH_BASE = 100
        const val MAX_ITEMS = 8
        const val MARGIN_DP = 4f
        const val HEIGHT_DP = 40f
        const val ITEM_WIDTH_DP = 48f   // Material touch-target size for the main bar
        const val SWATCH_WIDTH_DP = 40f // swatch row: the 22dp dot fits a 40dp cell
        const val RADIUS_DP = 8f
        const val GAP_DP = 16f
        const val GLYPH_DP = 20f
        const val COLOR_DOT_DP = 16f
        const val SWATCH_DP = 22f
        const val TOUCH_DP = 48f        // Material touch-target size
    }
}
