/*
 * Turns pointer gestures on the chart into edits on DrawingController: placing a new drawing point
 * by point, dragging one handle or the whole body of an existing drawing, and a two-point measure
 * tool. Every gesture converts screen positions through anchorAt, which clamps to the plot, takes
 * the bar-centre time and either magnet-snaps or rounds the price. Handlers write transient state
 * (draft, measure, preview, readout) on the controller during a drag and end by committing through
 * add, finishMeasure or commitPreview. Cancels restore the earlier state. drawMeasure paints the
 * current measure with the frame's shared paints and resets the path effects it sets.
 */
package com.brinolix.client.core.chart.drawing

import android.graphics.Canvas

import androidx.compose.ui.geometry.Offset

import com.brinolix.client.core.chart.layer.ChartPointerHandler
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.PaneFrame
import com.brinolix.client.core.chart.render.withAlpha
import com.brinolix.client.core.chartmath.drawing.Anchor
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingEdit
import com.brinolix.client.core.chartmath.drawing.DrawingMagnet
import com.brinolix.client.core.chartmath.drawing.DrawingSpec
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.MeasureMath

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Each factory call returns a fresh handler for one gesture. Anything that must survive between
 * gestures lives on the controller, not here.
 */
internal class DrawingInteraction(
    private val controller: DrawingController,
    private val layer: DrawingLayer,
) {
    fun placement(frame: ChartFrame, position: Offset): ChartPointerHandler =
        PlacementHandler(frame, position)

    fun handleDrag(frame: ChartFrame, drawing: Drawing, handle: Int): ChartPointerHandler =
        HandleHandler(frame, drawing, handle)

    fun bodyDrag(frame: ChartFrame, drawing: Drawing, position: Offset): ChartPointerHandler =
        BodyHandler(frame, drawing, position)

    /**
     * x is clamped to [0, plotRight - 1]; the outer max keeps that range valid when the plot is
     * narrower than 1px. y is clamped to the main pane, so a touch over another pane still maps to
     * a main-pane price.
     */
    fun anchorAt(frame: ChartFrame, position: Offset): Anchor {
        val main = frame.main
        val rawX = position.x.coerceIn(0f, max(0f, frame.plotRight - 1f))
        val rawY = position.y.coerceIn(main.top, main.bottom)
        val bar = frame.barAt(rawX)
        val bars = frame.model.bars
        val time = DrawingEdit.barCenterTime(bars, frame.clock, bar)
        val rawPrice = main.mapping.price(rawY)
        // The snap radius is 24dp in pixels. The result is compared with rawPrice to decide
        // whether a snap happened, so a snap landing exactly on the raw price is treated as no
        // snap and gets rounded.
        val snapped = DrawingMagnet.snap(
            controller.magnet, bars, bar, rawPrice, rawY, main.mapping,
            frame.dp(MAGNET_DP),
        )
        // Without a magnet snap the price is rounded to the instrument's digits.
        val price = if (snapped != rawPrice) snapped else roundTo(rawPrice, frame.model.digits)
        return Anchor(time, price)
    }

    /**
     * Digits are clamped to 0..10. For example, 1.234567 with 5 digits gives factor 100000;
     * 123456.7 rounds to 123457, giving 1.23457. If scaling overflows and the result is not
     * finite, the unrounded price is returned.
     */
    private fun roundTo(price: Double, digits: Int): Double {
        val factor = 10.0.pow(digits.coerceIn(0, MAX_DIGITS))
        val rounded = round(price * factor) / factor
        return if (rounded.isFinite()) rounded else price
    }

    /**
     * Appends the anchor to the draft's points. Once the tool's anchor count is reached, the
     * readout is cleared and either a text note is requested at the first point or the drawing is
     * created and added. Otherwise the draft keeps the points with no cursor. With no active tool
     * this does nothing.
     */
    private fun addPoint(anchor: Anchor) {
        val type = controller.activeTool ?: return
        val points = (controller.draft?.anchors.orEmpty()) + anchor
        if (points.size >= DrawingSpec.anchorCount(type)) {
            controller.readout = null
            if (type == DrawingType.TEXT_NOTE) {
                controller.requestNewText(points[0])
            } else {
                controller.add(controller.create(type, points))
            }
        } else {
            controller.draft = DrawingDraft(type, points, null)
        }
    }

    fun measureDrag(frame: ChartFrame, startPos: Offset, endPos: Offset, done: Boolean) {
        // An unfinished pending measure keeps its start, so a drag can extend a start placed
        // earlier. Otherwise the start comes from startPos.
        val begin = controller.measure
            ?.takeIf { !it.done }
            ?.start ?: anchorAt(frame, startPos)
        val end = anchorAt(frame, endPos)
        val draft = MeasureDraft(begin, end, done, measureLabel(frame, begin, end))
        if (done) {
            controller.readout = null
            controller.finishMeasure(draft)
        } else {
            controller.measure = draft
        }
    }

    /**
     * Tap-tap measuring: a tap with no pending start begins a start-only draft. A completed or
     * already-ended measure counts as no pending start. The next tap supplies the end and finishes
     * it.
     */
    private fun tapMeasure(frame: ChartFrame, anchor: Anchor) {
        val pending = controller.measure
        if (pending == null || pending.done || pending.end != null) {
            controller.measure = MeasureDraft(anchor, null, false, null)
        } else {
            controller.finishMeasure(
                MeasureDraft(
                    pending.start, anchor, true,
                    measureLabel(frame, pending.start, anchor),
                ),
            )
        }
    }

    /**
     * The label is null when the controller has no texts. Measurement uses both prices, both x
     * positions, both times, the pip size and the digits.
     */
    private fun measureLabel(frame: ChartFrame, start: Anchor, end: Anchor): MeasureLabel? {
        val texts = controller.texts ?: return null
        val measurement = MeasureMath.measure(
            start.price, end.price,
            frame.positionOfTime(start.time), frame.positionOfTime(end.time),
            start.time, end.time,
            frame.model.pipSize, frame.model.digits,
        )
        return texts.measureLabel(measurement, frame.model.digits)
    }

    fun drawMeasure(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, measure: MeasureDraft) {
        val paints = frame.paints
        val theme = frame.theme
        val x0 = layer.xOf(frame, measure.start.time)
        val y0 = pane.mapping.y(measure.start.price)
        val end = measure.end
        // A start-only measure is drawn as a 10dp-diameter dot at the start.
        if (end == null) {
            if (x0.isFinite() && y0.isFinite()) {
                paints.fill.color = theme.primary
                canvas.drawCircle(x0, y0, frame.dp(10f) / 2f, paints.fill)
            }
            return
        }
        val x1 = layer.xOf(frame, end.time)
        val y1 = pane.mapping.y(end.price)
        // Any non-finite coordinate skips drawing the rectangle and its label entirely.
        if (!(x0.isFinite() && y0.isFinite() && x1.isFinite() && y1.isFinite())) return
        // Equal prices count as a gain and get the up tint.
        val gain = end.price >= measure.start.price
        val tint = if (gain) theme.up else theme.down
        val left = min(x0, x1)
        val right = max(x0, x1)
        val top = min(y0, y1)
        val bottom = max(y0, y1)
        paints.fill.color = tint.withAlpha(MEASURE_FILL_ALPHA)
        canvas.drawRect(left, top, right, bottom, paints.fill)
        paints.line.color = tint
        paints.line.strokeWidth = frame.dp(1f)
        paints.line.pathEffect = null
        canvas.drawRect(left, top, right, bottom, paints.line)
        paints.dashed.color = tint.withAlpha(GUIDE_ALPHA)
        paints.dashed.strokeWidth = frame.dp(1f)
        paints.dashed.pathEffect = paints.alertDots
        // Dashed guides run through both corners across the full plot width and pane height. The
        // path effect is cleared afterwards because the paints are shared with other drawing code.
        canvas.drawLine(0f, y0, frame.plotRight, y0, paints.dashed)
        canvas.drawLine(x0, pane.top, x0, pane.bottom, paints.dashed)
        canvas.drawLine(0f, y1, frame.plotRight, y1, paints.dashed)
        canvas.drawLine(x1, pane.top, x1, pane.bottom, paints.dashed)
        paints.dashed.pathEffect = null
        val text = measure.label ?: return
        val pad = frame.dp(LABEL_PADDING_DP)
        val line = frame.dp(LABEL_LINE_DP)
        // Width is the wider of the two text lines plus padding on both sides. Height is two lines
        // plus one pad, split half above and half below by the pad / 2 offsets.
        val boxW = max(paints.label.measureText(text.first), paints.number.measureText(text.second)) + 2 * pad
        val boxH = 2 * line + pad
        val gap = frame.dp(LABEL_GAP_DP)
        // The box sits beside the start corner, on the side away from the end, and vertically
        // outside the rectangle: below the start for a gain, above it for a loss.
        var bx = if (x1 >= x0) x0 - boxW - gap else x0 + gap
        // Keeps a 4dp margin. When the box is wider than the plot, the upper bound falls below the
        // lower one and max makes the lower win. For example, plotRight 100 and boxW 120 give bx =
        // 4dp.
        bx = bx.coerceIn(frame.dp(4f), max(frame.dp(4f), frame.plotRight - boxW - frame.dp(4f)))
        var by = if (gain) y0 + gap else y0 - gap - boxH
        by = by.coerceIn(pane.top + frame.dp(4f), max(pane.top + frame.dp(4f), pane.bottom - boxH - frame.dp(4f)))
        paints.rect.set(bx, by, bx + boxW, by + boxH)
        paints.fill.color = theme.surface2.withAlpha(LABEL_BG_ALPHA)
        val radius = frame.dp(LABEL_RADIUS_DP)
        canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)
        paints.label.color = tint
        // Line centres sit at pad/2 + line/2 and pad/2 + 1.5 * line. The centre offsets turn those
        // centres into text baselines.
        canvas.drawText(text.first, bx + pad, by + pad / 2f + line / 2f + paints.labelCenterOffset, paints.label)
        paints.number.color = theme.textSecondary
        canvas.drawText(text.second, bx + pad, by + pad / 2f + line * 1.5f + paints.numberCenterOffset, paints.number)
    }

    /**
     * Created with the press position. The draft and measure at drag start are saved so
     * onDragCancel can restore them.
     */
    private inner class PlacementHandler(
        private val frame: ChartFrame,
        private val down: Offset,
    ) : ChartPointerHandler {
        private var draftBefore: DrawingDraft? = null
        private var measureBefore: MeasureDraft? = null

        override fun onTap() {
            val anchor = anchorAt(frame, down)
            if (controller.measuring) tapMeasure(frame, anchor) else addPoint(anchor)
        }

        override fun onDragStart(position: Offset) {
            draftBefore = controller.draft
            measureBefore = controller.measure
            val anchor = anchorAt(frame, position)
            if (controller.measuring) {
                // Continues from a start-only measure left by an earlier tap. Otherwise the press
                // position becomes the start.
                val start = controller.measure?.takeIf { !it.done && it.end == null }?.start
                    ?: anchorAt(frame, down)
                controller.measure = MeasureDraft(start, anchor, false, measureLabel(frame, start, anchor))
            } else {
                val type = controller.activeTool ?: return
                val existing = controller.draft?.anchors.orEmpty()
                // A multi-point tool dragged from scratch gets its first point at the press position.
                val anchors = if (existing.isEmpty() && DrawingSpec.anchorCount(type) >= 2) {
                    listOf(anchorAt(frame, down))
                } else existing
                // The dragged position is held as the cursor, a live point not yet added to the
                // anchors.
                controller.draft = DrawingDraft(type, anchors, anchor)
            }
            controller.readout = Readout(position.x, position.y, anchor)
        }

        override fun onDrag(position: Offset) {
            val anchor = anchorAt(frame, position)
            if (controller.measuring) {
                val current = controller.measure ?: return
                controller.measure = MeasureDraft(
                    current.start, anchor, false, measureLabel(frame, current.start, anchor),
                )
            } else {
                val current = controller.draft ?: return
                controller.draft = DrawingDraft(current.type, current.anchors, anchor)
            }
            controller.readout = Readout(position.x, position.y, anchor)
        }

        /**
         * A measure finishes only if the drag produced an end. For drawings, the cursor is cleared
         * before addPoint so it stays cleared even when addPoint returns early for lack of an
         * active tool.
         */
        override fun onDragEnd() {
            controller.readout = null
            if (controller.measuring) {
                val current = controller.measure ?: return
                val end = current.end ?: return
                controller.finishMeasure(
                    MeasureDraft(current.start, end, true, measureLabel(frame, current.start, end)),
                )
                return
            }
            val current = controller.draft ?: return
            val cursor = current.cursor ?: return
            controller.draft = DrawingDraft(current.type, current.anchors, null)
            addPoint(cursor)
        }

        override fun onDragCancel() {
            controller.draft = draftBefore
            controller.measure = measureBefore
            controller.readout = null
        }
    }

    /**
     * Moves one handle of a drawing. onDragStart delegates to onDrag, so the first movement
     * already shows a preview.
     */
    private inner class HandleHandler(
        private val frame: ChartFrame,
        private val drawing: Drawing,
        private val handle: Int,
    ) : ChartPointerHandler {
        override fun onDragStart(position: Offset) = onDrag(position)

        override fun onDrag(position: Offset) {
            val anchor = anchorAt(frame, position)
            controller.setPreview(
                DrawingEdit.moveHandle(drawing, handle, anchor.time, anchor.price),
            )
            controller.readout = Readout(position.x, position.y, anchor)
        }

        override fun onDragEnd() = controller.commitPreview()
        override fun onDragCancel() = controller.cancelPreview()
    }

    /**
     * Moves the whole drawing. Each move recomputes from the original drawing and the press
     * offset, so the preview never accumulates rounding.
     */
    private inner class BodyHandler(
        private val frame: ChartFrame,
        private val drawing: Drawing,
        private val down: Offset,
    ) : ChartPointerHandler {
        override fun onTap() {
            if (drawing.type == DrawingType.TEXT_NOTE) controller.requestEditText(drawing.id)
        }

        override fun onDragStart(position: Offset) = onDrag(position)

        override fun onDrag(position: Offset) {
            // The horizontal shift is rounded to whole bars. For example, spacing 10px and a 26px
            // drag gives 2.6, which rounds to 3 bars. Zero spacing gives 0 instead of dividing by
            // zero.
            val deltaBars = if (frame.spacing > 0f) {
                ((position.x - down.x) / frame.spacing).roundToInt()
            } else 0
            val main = frame.main
            val moved = DrawingEdit.translate(
                drawing, frame.model.bars, frame.clock, main.mapping,
                deltaBars, position.y - down.y,
            )
            controller.setPreview(moved)
            // Only line drawings show a readout. A horizontal line shows its moved anchor. A
            // vertical line shows its moved time with the price under the finger.
            controller.readout = when (drawing.type) {
                DrawingType.HORIZONTAL_LINE -> Readout(
                    position.x, position.y, moved.anchors[0],
                )
                DrawingType.VERTICAL_LINE -> Readout(
                    position.x, position.y,
                    Anchor(moved.anchors[0].time, main.mapping.price(position.y)),
                )
                else -> null
            }
        }

        override fun onDragEnd() = controller.commitPreview()
        override fun onDragCancel() = controller.cancelPreview()
    }

    /**
     * The _DP values are converted through frame.dp. MAX_DIGITS caps the rounding factor at 10^10.
     */
    private companion object {
        const val MAX_DIGITS = 10
        const val MAGNET_DP = 24f
        const val MEASURE_FILL_ALPHA = 0.15f
        const val GUIDE_ALPHA = 0.7f
        const val LABEL_BG_ALPHA = 0.95f
        const val LABEL_PADDING_DP = 8f
        const val LABEL_LINE_DP = 16f
        const val LABEL_GAP_DP = 6f
        const val LABEL_RADIUS_DP = 6f
    }
}
