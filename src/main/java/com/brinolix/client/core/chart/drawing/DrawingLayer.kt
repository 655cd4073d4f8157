/*
 * Renders user drawings, the placement draft and the measure tool onto chart panes, and turns
 * pointer-downs on them into tap or drag handlers. drawPane and collectAxisTags work per pane,
 * drawTop paints the shared overlays once per frame, and hitTest resolves touches in a fixed
 * priority order. Every pass reads the controller afresh and swaps in its preview copy for a
 * drawing with a matching id. Two reusable DrawingShape buffers keep painting and hit-testing from
 * overwriting each other's geometry. drawTop records the placing chip's close target, and hitTest
 * reads it, so that target always reflects the most recently drawn top layer.
 */
package com.brinolix.client.core.chart.drawing

import android.graphics.Canvas

import androidx.compose.ui.geometry.Offset
import com.brinolix.client.core.chart.layer.AxisTagSink
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.layer.ChartPointerHandler
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.PaneFrame
import com.brinolix.client.core.chart.render.PaneKind
import com.brinolix.client.core.chart.render.TextBuffer
import com.brinolix.client.core.chart.render.withAlpha
import com.brinolix.client.core.chartmath.drawing.Anchor
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingShape
import com.brinolix.client.core.chartmath.drawing.DrawingSpec
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.FibLevels

/**
 * Paints user-drawn [Drawing]s and owns their pointer interaction.
 *
 * One instance serves all panes:
 *  * main panes get every drawing, the placement draft and the measure tool;
 *  * indicator panes get vertical lines only, at the same time X;
 *  * volume panes get their vertical lines from [drawTop], clipped to the pane.
 *
 * ### Coordinates
 * Time → screen uses the series' continuous mapping
 * ([ChartFrame.positionOfTime] + [ChartFrame.xOfPosition]); price → screen goes
 * through the pane's own mapping. Nothing here is cached across frames —
 * everything re-maps from the frame it is handed.
 *
 * ### Screen-space sizes
 * Touch slop, handle radius, the placing chip and the edit bar are sized in dp
 * via [ChartFrame.dp].
 */
class DrawingLayer(
    private val controller: DrawingController,
) : ChartLayer {

    /**
     * Ordering key required by ChartLayer; nothing inside this class reads it.
     */
    override val zIndex: Int = ChartLayer.Z_DRAWINGS

    /** Reused world buffer — geometry is rewritten per frame, never cached. */
    private val shape = DrawingShape()

    /** Second world buffer for hit-testing, independent of [shape]. */
    private val hitShape = DrawingShape()
    /**
     * Besides painting shapes, handles and the lock glyph, its note layout also sizes text boxes
     * in project, so painting and hit-testing measure notes the same way.
     */
    private val painter = DrawingPainter()
    /**
     * Drawn only from drawTop and hit-tested second in hitTest; every drawTop path that does not
     * draw it calls hide().
     */
    private val editBar = DrawingEditBar()
    /**
     * Gets this layer as well as the controller, so placement, drags and the measure tool can
     * reuse xOf and project for their own geometry.
     */
    private val interaction = DrawingInteraction(controller, this)

    /** Reused text builder for the readout. */
    private val text = TextBuffer()

    /** Close target of the last-drawn placing chip, for hit-testing. */
    private var chipVisible = false
    /**
     * Screen-pixel center of the chip's close circle, set in drawPlacingChip; meaningful only
     * while chipVisible is true.
     */
    private var chipCloseX = 0f
    private var chipCloseY = 0f

    // -----------------------------------------------------------------
    // Drawing — content
    // -----------------------------------------------------------------

    override fun drawPane(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        // With no series data, times cannot be mapped, so nothing is drawn on any pane.
        if (frame.size == 0) return
        when (pane.kind) {
            PaneKind.MAIN -> drawMain(canvas, frame, pane)
            PaneKind.INDICATOR -> drawVerticalLines(canvas, frame, pane.top, pane.bottom)
            PaneKind.VOLUME -> Unit // vertical lines over volume panes are drawn in drawTop
        }
    }

    /**
     * Paints in three passes, all sharing the shape buffer: stored drawings (selected one last),
     * then the draft, then the measure tool. project always runs right before each draw, because
     * it overwrites the geometry of the previous drawing.
     */
    private fun drawMain(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        val c = controller
        val preview = c.preview
        val selId = c.selectedId
        if (!c.hiddenAll) {
            val drawings = c.drawings
            var selected: Drawing? = null
            for (i in drawings.indices) {
                val d0 = drawings[i]
                // A controller preview with the same id replaces the stored drawing, so an edit in
                // progress is painted in its place.
                val d = if (preview != null && preview.id == d0.id) preview else d0
                // The selected drawing is set aside without a visibility check, which is how a
                // hidden but selected drawing still reaches the faded draw below.
                if (d0.id == selId) selected = d
                else if (d.visible && project(frame, pane, d, shape)) {
                    // project returns false for too few anchors or an invalid shape; such drawings
                    // are skipped without error.
                    painter.draw(canvas, frame, d, shape)
                }
            }
            // Selected drawing last so its affordances read on top of neighbours.
            if (selected != null && project(frame, pane, selected, shape)) {
                // A hidden-but-selected drawing is drawn faded.
                painter.draw(canvas, frame, selected, shape, if (selected.visible) 1f else HIDDEN_ALPHA)
                // Notes get their own selection marker over the text.
                if (selected.type == DrawingType.TEXT_NOTE) painter.drawNoteSelection(canvas, frame, shape)
                // The locked flag reaches the handle painter too, so handles can look different on
                // a locked drawing.
                painter.drawHandles(canvas, frame, shape, selected.locked)
                if (selected.locked) {
                    // Offsets run right and down from the bounds' top-right corner; with
                    // boundsRight 300, boundsTop 80 and 2 px per dp, the lock lands at (324, 104).
                    painter.drawLock(
                        canvas, frame,
                        shape.boundsRight + frame.dp(LOCK_OFFSET_DP),
                        shape.boundsTop + frame.dp(LOCK_OFFSET_DP),
                    )
                }
            }
        }

        // In-flight placement preview: live shape + its collected points.
        c.draft?.let { draft ->
            draft.preview?.let { d ->
                if (project(frame, pane, d, shape)) painter.draw(canvas, frame, d, shape)
            }
            // Collected points are drawn even when the draft has no preview yet or its preview
            // fails to project.
            drawDraftPoints(canvas, frame, pane, draft.shown)
        }

        // Ephemeral measure tool.
        c.measure?.let { interaction.drawMeasure(canvas, frame, pane, it) }
    }

    /**
     * Each point is a 10dp primary dot over a background disc 2dp wider; at 3 px per dp that is r
     * = 15 px over 21 px. Points whose time or price maps to a non-finite coordinate are skipped.
     */
    private fun drawDraftPoints(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, anchors: List<Anchor>) {
        val paint = frame.paints.fill
        val r = frame.dp(10f) / 2f
        val ring = frame.dp(2f)
        for (i in anchors.indices) {
            val x = xOf(frame, anchors[i].time)
            val y = pane.mapping.y(anchors[i].price)
            if (x.isFinite() && y.isFinite()) {
                // The fill paint is shared through frame.paints, so its color is set before each
                // circle.
                paint.color = frame.theme.bg
                canvas.drawCircle(x, y, r + ring, paint)
                paint.color = frame.theme.primary
                canvas.drawCircle(x, y, r, paint)
            }
        }
    }

    /**
     * Vertical lines across [top]..[bottom] at their time's X; hidden ones are
     * drawn only while selected. A vertical-line draft preview is drawn too.
     */
    private fun drawVerticalLines(canvas: Canvas, frame: ChartFrame, top: Float, bottom: Float) {
        // Shared by indicator panes (from drawPane) and volume panes (from drawTop); only the top
        // and bottom limits differ.
        val c = controller
        if (c.hiddenAll) return
        val preview = c.preview
        val drawings = c.drawings
        for (i in drawings.indices) {
            val d0 = drawings[i]
            val d = if (preview != null && preview.id == d0.id) preview else d0
            if (d.type != DrawingType.VERTICAL_LINE) continue
            // Hidden vertical lines still cross the pane while selected, the same rule the main
            // pane follows.
            if (!d.visible && d.id != c.selectedId) continue
            drawVertical(canvas, frame, d, top, bottom)
        }
        // The draft's preview has no visibility flag check, so a vertical line being placed always
        // appears.
        c.draft?.preview?.let {
            if (it.type == DrawingType.VERTICAL_LINE) drawVertical(canvas, frame, it, top, bottom)
        }
    }

    private fun drawVertical(canvas: Canvas, frame: ChartFrame, d: Drawing, top: Float, bottom: Float) {
        // Only the first anchor is used. A time with no position gives NaN, and lines left of 0 or
        // right of plotRight are culled.
        val x = xOf(frame, d.anchors[0].time)
        if (!x.isFinite() || x < 0f || x > frame.plotRight) return
        val paint = frame.paints.line
        paint.color = frame.theme.color(d.style.color)
        paint.strokeWidth = frame.dp(d.style.widthDp)
        paint.pathEffect = frame.paints.effectOf(d.style.dash)
        canvas.drawLine(x, top, x, bottom, paint)
        // The line paint is shared, so the dash effect is cleared to keep it out of later strokes.
        paint.pathEffect = null
    }

    // -----------------------------------------------------------------
    // Axis tags
    // -----------------------------------------------------------------

    override fun collectAxisTags(frame: ChartFrame, pane: PaneFrame, sink: AxisTagSink) {
        // Price tags sit only on the main pane's axis, and they need series data to be meaningful.
        if (pane.kind != PaneKind.MAIN || frame.size == 0) return
        val c = controller
        // One budget of 12 covers horizontal lines, then selected anchors, then draft points, in
        // that order. For example, 12 visible horizontal lines leave no tags for the others.
        // Measure tags at the end are added without touching the budget.
        var budget = MAX_AXIS_TAGS
        val theme = frame.theme
        val preview = c.preview
        val selId = c.selectedId
        // Priority 8 for every tag. Horizontal lines (one tag each) and the
        // selected drawing's anchor prices; line colors follow each drawing's style.
        if (!c.hiddenAll) {
            val drawings = c.drawings
            for (i in drawings.indices) {
                if (budget == 0) break
                val d0 = drawings[i]
                val d = if (preview != null && preview.id == d0.id) preview else d0
                // A hidden horizontal line still gets its tag while it is selected.
                if (d.type == DrawingType.HORIZONTAL_LINE && (d.visible || d.id == selId)) {
                    val fill = theme.color(d.style.color)
                    // Tag text uses onColor of the drawing's own color so it contrasts with the
                    // fill.
                    sink.add(d.anchors[0].price, 8, fill, theme.onColor(fill))
                    budget--
                }
            }
            // The selected drawing is looked up by id and then replaced by its preview, so tags
            // follow a drag live.
            val selected = c.drawing(selId)?.let { d -> if (preview != null && preview.id == d.id) preview else d }
            // Horizontal lines are already tagged in the loop. Vertical lines are excluded because
            // project positions them at the pane's middle, not at their price.
            if (selected != null && selected.type != DrawingType.HORIZONTAL_LINE &&
                selected.type != DrawingType.VERTICAL_LINE
            ) {
                for (i in 0 until selected.anchors.size) {
                    if (budget == 0) break
                    sink.add(selected.anchors[i].price, 8, theme.primary, theme.onPrimary)
                    budget--
                }
            }
        }
        val draft = c.draft
        // A vertical line's price does not place it, so its draft points get no price tags.
        if (draft != null && draft.type != DrawingType.VERTICAL_LINE) {
            val shown = draft.shown
            for (i in shown.indices) {
                if (budget == 0) break
                sink.add(shown[i].price, 8, theme.primary, theme.onPrimary)
                budget--
            }
        }
        c.measure?.let {
            sink.add(it.start.price, 8, theme.primary, theme.onPrimary)
            // The end tag appears only once the measure has an end point.
            it.end?.let { end -> sink.add(end.price, 8, theme.primary, theme.onPrimary) }
        }
    }

    // -----------------------------------------------------------------
    // Top-layer UI — chips, readout, edit bar
    // -----------------------------------------------------------------

    override fun drawTop(canvas: Canvas, frame: ChartFrame) {
        // Reset first; only a chip actually drawn this frame sets it true again, so hitTest never
        // reacts to a stale close target.
        chipVisible = false
        if (frame.size == 0) {
            // The edit bar is hidden on every path where it is not drawn.
            editBar.hide()
            return
        }
        val c = controller

        // Vertical lines also cross volume panes, clipped to each pane.
        for (i in 0 until frame.paneCount) {
            val pane = frame.panes[i]
            if (pane.kind != PaneKind.VOLUME) continue
            // The clip keeps vertical lines inside each volume pane. restoreToCount returns to
            // exactly this save depth.
            val save = canvas.save()
            canvas.clipRect(0f, pane.top, frame.plotRight, pane.bottom)
            drawVerticalLines(canvas, frame, pane.top, pane.bottom)
            canvas.restoreToCount(save)
        }
        drawTimeTags(canvas, frame)

        // Zero when no chip is shown, so it adds nothing to the stacking below.
        val chipBottom = drawPlacingChip(canvas, frame)

        c.readout?.let { drawReadout(canvas, frame, it) }

        // Selection edit bar — hidden while placing, while a draft or preview
        // is live, or when all drawings are hidden.
        val selected = c.drawing(c.selectedId)
        // project also fills shape, and the edit bar then uses those bounds to place itself.
        if (selected != null && !c.hiddenAll && !c.placing && c.draft == null &&
            c.preview == null && project(frame, frame.main, selected, shape)
        ) {
            // The edit bar stacks under the lower of the placing chip and the status pill,
            // whichever reaches further down.
            val stack = maxOf(chipBottom, statusChipBottom(frame))
            editBar.draw(canvas, frame, c, selected, shape, stack)
        } else {
            editBar.hide()
        }
    }

    /**
     * Time tags on the shared axis: every vertical line's time, the selected
     * drawing's anchor times (unless it is a horizontal or vertical line), the
     * draft's points and the measure ends. Culled to the plot.
     */
    private fun drawTimeTags(canvas: Canvas, frame: ChartFrame) {
        val c = controller
        // Labels need formatted time strings; without texts no time tags are drawn.
        val texts = c.texts ?: return
        val theme = frame.theme
        if (!c.hiddenAll) {
            val preview = c.preview
            val drawings = c.drawings
            for (i in drawings.indices) {
                val d0 = drawings[i]
                val d = if (preview != null && preview.id == d0.id) preview else d0
                if (d.type != DrawingType.VERTICAL_LINE) continue
                // Same visibility rule as drawVerticalLines, so a tag appears exactly when its
                // line does.
                if (!d.visible && d.id != c.selectedId) continue
                val fill = theme.color(d.style.color)
                timeTag(canvas, frame, texts, d.anchors[0].time, fill, theme.onColor(fill))
            }
            val selected = c.drawing(c.selectedId)?.let { d -> if (preview != null && preview.id == d.id) preview else d }
            if (selected != null && selected.type != DrawingType.HORIZONTAL_LINE &&
                selected.type != DrawingType.VERTICAL_LINE
            ) {
                for (i in 0 until selected.anchors.size) {
                    timeTag(canvas, frame, texts, selected.anchors[i].time, theme.primary, theme.onPrimary)
                }
            }
        }
        val draft = c.draft
        // Mirrors the axis-tag rule: horizontal-line drafts skip time tags, just as vertical-line
        // drafts skip price tags.
        if (draft != null && draft.type != DrawingType.HORIZONTAL_LINE) {
            val shown = draft.shown
            for (i in shown.indices) {
                timeTag(canvas, frame, texts, shown[i].time, theme.primary, theme.onPrimary)
            }
        }
        c.measure?.let {
            timeTag(canvas, frame, texts, it.start.time, theme.primary, theme.onPrimary)
            it.end?.let { end -> timeTag(canvas, frame, texts, end.time, theme.primary, theme.onPrimary) }
        }
    }

    /**
     * Centers a pill on the time's X. It is clamped to [0, plotRight - width], and the upper limit
     * is floored at 0 so coerceIn never gets a max below its min. Example: plotRight 1000, width
     * 120, x 980 gives left 920, clamped to 880.
     */
    private fun timeTag(
        canvas: Canvas,
        frame: ChartFrame,
        texts: DrawingTexts,
        time: Long,
        fill: Int,
        textColor: Int,
    ) {
        val x = xOf(frame, time)
        // Times off-screen or with no position draw no tag.
        if (!x.isFinite() || x < 0f || x > frame.plotRight) return
        val label = texts.timeLabel(time, frame.clock, frame.zone)
        val p = frame.paints
        val paint = p.number
        val padX = frame.dp(TAG_PADDING_DP)
        val tw = paint.measureText(label) + 2 * padX
        val left = (x - tw / 2f).coerceIn(0f, (frame.plotRight - tw).coerceAtLeast(0f))
        // The pill fills the time-axis band with a 2dp inset above and below.
        val top = frame.timeAxisTop + frame.dp(2f)
        val bottom = frame.height - frame.dp(2f)
        p.fill.color = fill
        p.rect.set(left, top, left + tw, bottom)
        val r = frame.dp(TAG_RADIUS_DP)
        canvas.drawRoundRect(p.rect, r, r, p.fill)
        paint.color = textColor
        // The baseline is the band's middle plus numberCenterOffset, so digits sit vertically
        // centered.
        canvas.drawText(label, left + padX, (top + bottom) / 2f + p.numberCenterOffset, paint)
    }

    /**
     * The placing chip: a pill centered over the plot naming the active tool
     * and what the next taps do, with a close button. Returns the chip's
     * bottom edge so the edit bar stacks under it.
     */
    private fun drawPlacingChip(canvas: Canvas, frame: ChartFrame): Float {
        // Returns 0 and draws nothing when texts are missing, no tool is placing, or the active
        // tool has no DrawingTool.
        val c = controller
        val texts = c.texts ?: return 0f
        if (!c.placing) return 0f
        // Measuring takes precedence over any active drawing tool.
        val tool = when {
            c.measuring -> DrawingTool.MEASURE
            else -> c.activeTool?.let { DrawingTool.of(it) } ?: return 0f
        }
        val hint = hintFor(texts)
        val label = texts.chip(tool, hint)

        val p = frame.paints
        val paint = p.label
        val h = frame.dp(CHIP_HEIGHT_DP)
        val pad = frame.dp(CHIP_PADDING_DP)
        val glyph = frame.dp(CHIP_GLYPH_DP)
        val closeBox = frame.dp(CHIP_CLOSE_DP)

        // Fit the label to the free row (glyph and close target are fixed).
        val fixed = pad + glyph + pad / 2f + pad / 2f + closeBox + pad / 2f
        // The label gets the plot width less 16dp and the fixed part. At 2 px per dp with
        // plotRight 600, that is 600 - 32 - 130 = 438 px, never below 0.
        val maxTextW = (frame.plotRight - frame.dp(16f) - fixed).coerceAtLeast(0f)
        val textW = paint.measureText(label)
        val shown: Int
        if (textW <= maxTextW) {
            shown = label.length
        } else {
            val ellWidth = paint.measureText(ELLIPSIS)
            // breakText with measureForwards counts how many leading characters fit once room is
            // left for the ellipsis.
            shown = paint.breakText(label, true, (maxTextW - ellWidth).coerceAtLeast(0f), null)
        }
        // A truncated label's width is its visible prefix plus the ellipsis, so the pill hugs the
        // text actually drawn.
        val labelWidth = if (shown == label.length) textW else paint.measureText(label, 0, shown) + paint.measureText(ELLIPSIS)
        val w = fixed + labelWidth

        // Centered over the plot, but kept at least 8dp from the left edge when it is too wide to
        // center.
        val left = ((frame.plotRight - w) / 2f).coerceAtLeast(frame.dp(8f))
        // Sits 8dp below the main pane top, or below the status pill when that is lower.
        val top = maxOf(frame.main.top + frame.dp(CHIP_TOP_DP), statusChipBottom(frame))
        val corner = h / 2f
        p.rect.set(left, top, left + w, top + h)
        p.fill.color = withAlpha(frame.theme.surface2, CHIP_ALPHA)
        canvas.drawRoundRect(p.rect, corner, corner, p.fill)
        p.outline.color = frame.theme.stroke1
        canvas.drawRoundRect(p.rect, corner, corner, p.outline)

        val cy = top + h / 2f
        val stroke = p.line.also { it.color = frame.theme.primary }
        // The glyph is centered in its slot right after the leading padding.
        tool.glyph.draw(canvas, left + pad + glyph / 2f, cy, glyph, stroke)

        // A pinned tool is marked by a small primary dot at the glyph's corner.
        if (c.keepTool) {
            p.fill.color = frame.theme.primary
            canvas.drawCircle(left + pad + glyph, top + frame.dp(6f), frame.dp(2.5f), p.fill)
        }

        // cx is the running X along the row: glyph, label, close button.
        var cx = left + pad + glyph + pad / 2f
        paint.color = frame.theme.textPrimary
        // Only the first `shown` characters are drawn. The ellipsis follows at the prefix's
        // measured width.
        canvas.drawText(label, 0, shown, cx, cy + p.labelCenterOffset, paint)
        if (shown < label.length) {
            canvas.drawText(ELLIPSIS, cx + paint.measureText(label, 0, shown), cy + p.labelCenterOffset, paint)
        }
        cx += labelWidth + pad / 2f

        // Close ×: a filled circle with the stroke glyph.
        chipCloseX = cx + closeBox / 2f
        chipCloseY = cy
        p.fill.color = frame.theme.surface3
        canvas.drawCircle(chipCloseX, chipCloseY, closeBox / 2f, p.fill)
        stroke.color = frame.theme.textSecondary
        // The cross is 70% of the close box, so at 22dp it spans 15.4dp.
        DrawingGlyph.CLOSE.draw(canvas, chipCloseX, chipCloseY, closeBox * CLOSE_GLYPH_SHARE, stroke)

        chipVisible = true
        // The chip's bottom edge feeds the edit bar's stacking in drawTop.
        return top + h
    }

    /**
     * Picks the hint from the tool and the number of anchors already in the draft. Channels and
     * Fibonacci extensions switch text after two points; other multi-point tools after the first
     * point. With no draft, placed counts as 0.
     */
    private fun hintFor(texts: DrawingTexts): String {
        val c = controller
        if (c.measuring) return texts.placingMeasure
        val type = c.activeTool ?: return texts.placingOne
        val placed = c.draft?.anchors?.size ?: 0
        return when (type) {
            DrawingType.HORIZONTAL_LINE, DrawingType.VERTICAL_LINE, DrawingType.TEXT_NOTE -> texts.placingOne
            DrawingType.PARALLEL_CHANNEL ->
                if (placed < 2) texts.placingChannel else texts.placingChannelWidth
            DrawingType.FIB_EXTENSION ->
                if (placed < 2) texts.placingExtension else texts.placingExtensionThird
            else -> if (placed == 0) texts.placingTwo else texts.placingSecond
        }
    }

    /**
     * Shows price and time for a point, centered on r.x and clamped like time tags. It is lifted
     * 56dp above r.y, with its top floored at 0. Example at 2 px per dp: r.y 300 and h 40 give top
     * 300 - 112 - 20 = 168.
     */
    private fun drawReadout(canvas: Canvas, frame: ChartFrame, r: Readout) {
        val texts = controller.texts ?: return
        val p = frame.paints
        val paint = p.number
        // The reused buffer is cleared first. Price digits follow the model, and the separator is
        // part of the measured price width.
        text.clear().price(r.anchor.price, frame.model.digits).append(SEPARATOR)
        val time = texts.timeLabel(r.anchor.time, frame.clock, frame.zone)
        val pad = frame.dp(TAG_PADDING_DP)
        val priceW = text.width(paint)
        val timeW = paint.measureText(time)
        val w = priceW + timeW + 2 * pad
        val h = frame.dp(READOUT_HEIGHT_DP)
        val left = (r.x - w / 2f).coerceIn(0f, (frame.plotRight - w).coerceAtLeast(0f))
        val top = (r.y - frame.dp(READOUT_LIFT_DP) - h / 2f).coerceAtLeast(0f)
        p.rect.set(left, top, left + w, top + h)
        p.fill.color = frame.theme.crosshairLabelBg
        val cr = frame.dp(TAG_RADIUS_DP)
        canvas.drawRoundRect(p.rect, cr, cr, p.fill)
        paint.color = frame.theme.crosshairLabelText
        val cy = top + h / 2f + p.numberCenterOffset
        text.draw(canvas, left + pad, cy, paint)
        canvas.drawText(time, left + pad + priceW, cy, paint)
    }

    /** Bottom edge of the status pill when it occupies the top row, else 0. */
    private fun statusChipBottom(frame: ChartFrame): Float {
        // The pill counts as present only with a quote whose market is closed or which is stale.
        // Its bottom is main.top + 40dp.
        val quote = frame.quote ?: return 0f
        if (quote.marketOpen && !quote.stale) return 0f
        return frame.main.top + frame.dp(STATUS_CHIP_BOTTOM_DP)
    }

    // -----------------------------------------------------------------
    // Hit-testing & interaction
    // -----------------------------------------------------------------

    /** Forwards a measure-tool drag to the interaction helper. */
    fun measureDrag(frame: ChartFrame, start: Offset, current: Offset, done: Boolean) {
        interaction.measureDrag(frame, start, current, done)
    }

    /**
     * Checks targets top to bottom, and the first match returns. Null means this layer takes the
     * pointer for nothing.
     */
    override fun hitTest(offset: Offset, frame: ChartFrame): ChartPointerHandler? {
        // An invalid or empty frame cannot map touches, so nothing is claimed.
        if (!frame.valid || frame.size == 0) return null
        val c = controller
        val x = offset.x
        val y = offset.y

        // 1. The placing chip's close target — top layer, checked first.
        if (chipVisible && c.placing &&
            kotlin.math.abs(x - chipCloseX) <= frame.dp(TOUCH_DP) / 2f &&
            kotlin.math.abs(y - chipCloseY) <= frame.dp(TOUCH_DP) / 2f
        ) {
            // The touch box is 48dp square around the close center, and it counts only while a
            // chip was drawn and placing is still on.
            return TapHandler { c.cancelTool() }
        }

        // 2. The selection edit bar.
        editBar.hit(offset, frame, c)?.let { action -> return TapHandler(action) }

        val main = frame.main
        // The right edge is exclusive and the time-axis band is excluded. inMain further limits Y
        // to the main pane.
        val insidePlot = x >= 0f && x < frame.plotRight && y < frame.timeAxisTop
        val inMain = insidePlot && main.contains(y)

        // 3. Placement owns the whole single-pointer surface.
        if (c.placing) {
            // While placing, touches outside the main pane fall through unclaimed, so drawings
            // cannot be selected mid-placement.
            return if (inMain) interaction.placement(frame, offset) else null
        }
        // 4. A settled measure is one tap from gone.
        c.measure?.let { m ->
            if (m.done) return TapHandler { c.measure = null }
        }

        // With all drawings hidden, nothing below is hittable.
        if (c.hiddenAll || !insidePlot) return null
        val slop = frame.dp(BODY_SLOP_DP)

        // 5. Selected drawing: its handles, then its body. Only over the main pane.
        val selected = c.drawing(c.selectedId)
        if (selected != null && inMain && project(frame, main, selected, hitShape)) {
            // A negative slot means no handle within the 24dp radius.
            val slot = hitShape.handleAt(x, y, frame.dp(HANDLE_TOUCH_DP))
            if (slot >= 0) {
                // A locked handle still returns a handler with an empty action, so the touch stops
                // here and cannot select a drawing underneath.
                return if (selected.locked) TapHandler {} // locked: inert, swallow
                else interaction.handleDrag(frame, selected, slot)
            }
            if (hitShape.hitsBody(x, y, slop)) {
                // A locked body yields only a tap, never a drag; notes are the one type that
                // reacts to that tap.
                return if (selected.locked) TapHandler {
                    // A locked note still opens for text editing on tap.
                    if (selected.type == DrawingType.TEXT_NOTE) c.requestEditText(selected.id)
                }
                else interaction.bodyDrag(frame, selected, offset)
            }
        }

        // 6. Any other visible drawing — main pane: proper body test; indicator
        //    pane: vertical lines by their X column.
        val drawings = c.drawings
        // Walks in reverse because painting goes in list order, so the topmost painted drawing
        // wins.
        for (i in drawings.indices.reversed()) {
            val d = drawings[i]
            // The selected drawing was already tested above, and hidden drawings cannot be picked.
            if (!d.visible || d.id == selected?.id) continue
            val hit = if (inMain) {
                project(frame, main, d, hitShape) && hitShape.hitsBody(x, y, slop)
            } else {
                // Outside the main pane only vertical lines are hittable, by X distance within the
                // slop. A NaN X fails the comparison, so unmapped times never hit.
                d.type == DrawingType.VERTICAL_LINE &&
                    kotlin.math.abs(xOf(frame, d.anchors[0].time) - x) <= slop
            }
            // A tap selects the drawing; dragging it requires selecting it first.
            if (hit) return TapHandler { c.select(d.id) }
        }
        return null
    }

    // -----------------------------------------------------------------
    // Shared projection
    // -----------------------------------------------------------------

    /**
     * Screen X for [time] in the series' continuous frame; NaN when the frame
     * has no position for it.
     */
    fun xOf(frame: ChartFrame, time: Long): Float {
        // NaN flows through to callers, which check isFinite before drawing.
        val pos = frame.positionOfTime(time)
        return if (pos.isNaN()) Float.NaN else frame.xOfPosition(pos)
    }

    /**
     * Projects [drawing] into [out] for painting and hit-testing. Returns false
     * when the drawing has fewer anchors than its type needs, otherwise whether
     * the built shape is valid.
     */
    fun project(frame: ChartFrame, pane: PaneFrame, drawing: Drawing, out: DrawingShape): Boolean {
        // begin runs before the anchor-count check, so out is reset even when this returns false.
        val ext = drawing.style
        out.begin(drawing.type, 0f, pane.top, frame.plotRight, pane.bottom, ext.extendLeft, ext.extendRight)
        val anchors = drawing.anchors
        // At most three anchors are projected; any beyond the third are ignored.
        val n = minOf(anchors.size, 3)
        // For example, a two-anchor type holding one anchor returns false here.
        if (n < DrawingSpec.anchorCount(drawing.type)) return false
        val vMid = (pane.top + pane.bottom) / 2f
        for (i in 0 until n) {
            val a = anchors[i]
            // A vertical line's price has no effect, so its anchor sits at the pane's vertical
            // middle.
            val y = if (drawing.type == DrawingType.VERTICAL_LINE) vMid else pane.mapping.y(a.price)
            out.setAnchor(i, xOf(frame, a.time), y, a.price)
        }
        // Notes set their text box from the laid-out text before build().
        if (drawing.type == DrawingType.TEXT_NOTE) {
            val box = painter.notes.layout(drawing, frame)
            out.setTextBox(box.width, box.height)
        }
        // Levels are passed for every drawing type.
        out.build(FibLevels.levelsOf(drawing), pane.mapping, frame.dp(TOUCH_DP), frame.dp(HANDLE_INSET_DP))
        return out.valid
    }

    /** Runs an action on tap; never claims drags. */
    private class TapHandler(private val onTapRun: () -> Unit) : ChartPointerHandler {
        override val claimsDrag: Boolean get() = false
        override fun onTap() = onTapRun()
    }

    private companion object {
        /** Alpha for a hidden-but-selected drawing. */
        private const val HIDDEN_ALPHA = 0.4f
        /** Body hit tolerance. */
        const val BODY_SLOP_DP = 16f
        /** Touch target size; also passed to shape building. */
        const val TOUCH_DP = 48f
        /** Handle hit radius. */
        const val HANDLE_TOUCH_DP = 24f
        /**
         * Handles are inset by the same 24dp as their hit radius.
         */
        const val HANDLE_INSET_DP = HANDLE_TOUCH_DP
        const val MIN_LEVEL_SPAN_DP = 48f
        /** Lock glyph offset from the selection bounds' top-right corner. */
        private const val LOCK_OFFSET_DP = 12f

        /**
         * Upper bound on budgeted price tags per main pane.
         */
        private const val MAX_AXIS_TAGS = 12

        // placing chip geometry
        private const val CHIP_TOP_DP = 8f
        private const val STATUS_CHIP_BOTTOM_DP = 40f // CHIP_TOP_DP + CHIP_HEIGHT_DP
        private const val CHIP_HEIGHT_DP = 32f
        /**
         * Padding, glyph and close sizes together set the chip's fixed width of 65dp.
         */
        const val CHIP_PADDING_DP = 10f
        const val CHIP_GLYPH_DP = 18f
        const val CHIP_CLOSE_DP = 22f
        private const val CHIP_ALPHA = 0.96f
        private const val CLOSE_GLYPH_SHARE = 0.7f

        // readout geometry
        private const val READOUT_HEIGHT_DP = 20f
        /** Lift of the readout above its point. */
        private const val READOUT_LIFT_DP = 56f
        /**
         * Padding and corner radius are shared by time tags and the readout, so both pills match.
         */
        private const val TAG_PADDING_DP = 6f
        private const val TAG_RADIUS_DP = 4f

        /**
         * Appended to the price in the readout, so its width counts toward the price part.
         */
        private const val SEPARATOR = " · "
        /**
         * A single character, measured on its own when the chip label is truncated.
         */
        private const val ELLIPSIS = "…"
    }
}
