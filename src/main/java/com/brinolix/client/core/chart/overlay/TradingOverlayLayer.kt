/*
 * Draws the trading objects on the chart's main pane and turns touches on them into actions and
 * drags. Objects include price lines with their tags, add-take-profit and add-stop-loss handles,
 * close buttons, confirm chips, the drag chip and trade markers. Each frame, drawUnderSeries
 * resets the tag registry, places tags through the LabelPlacer and draws lines and ordinary tags.
 * drawPane then draws markers and the raised tags with their handles, collectAxisTags feeds the
 * price axis, and drawTop draws chips, the marker tooltip and the drag chip. Every drawing step
 * writes its geometry into fixed parallel arrays, and hitTest reads them on the next touch, so hit
 * areas always match the last drawn frame. Touch handlers drive the one shared Drag through
 * startDrag, moveDrag and then endDrag or cancelDrag, and each of these bumps revision so the
 * chart redraws.
 *
 * Animates the end of a drag over 150 ms, then clears the drag state and bumps the revision, but
 * only for the drag that started it.
 */
package com.brinolix.client.core.chart.overlay

import android.graphics.Canvas
import android.graphics.Path

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.geometry.Offset

import com.brinolix.client.core.chart.ChipText
import com.brinolix.client.core.chart.DragFeedback
import com.brinolix.client.core.chart.MarkerStyle
import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.core.chart.layer.AxisTagSink
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.layer.ChartPointerHandler
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.PaneFrame
import com.brinolix.client.core.chart.render.PaneKind
import com.brinolix.client.core.chart.render.TextBuffer
import com.brinolix.client.core.chart.render.fadeAlpha
import com.brinolix.client.core.chartmath.scale.LabelPlacer

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.launch

/**
 * Chart layer for trading objects: price lines with their tags and add
 * handles, confirm chips, drag feedback and trade markers.
 */
internal class TradingOverlayLayer : ChartLayer {

    override val zIndex: Int = ChartLayer.Z_TRADING

    // ── Per-frame layout (pane pass → axis → top pass → hit tests) ───────
    private val placer = LabelPlacer(CAPACITY)
    /**
     * Number of tags registered in the current frame. drawUnderSeries resets it to zero, and every
     * array down to slRight is indexed 0 until count in registration order.
     */
    private var count = 0
    /**
     * Line id per registered tag; hitTest passes it to the handler it returns.
     */
    private val ids = arrayOfNulls<String>(CAPACITY)
    /**
     * Y of the line itself, not of its tag. The placer may move the tag away from it, in which
     * case a leader is drawn back to this y. A handle drag also uses it as the spawn price.
     */
    private val lineY = FloatArray(CAPACITY)
    /**
     * NaN marks a tag that was not drawn, and hitTest skips such entries. A real value is written
     * only by drawTagBox, together with tagTop, tagRight and tagBottom.
     */
    private val tagLeft = FloatArray(CAPACITY)
    private val tagTop = FloatArray(CAPACITY)
    private val tagRight = FloatArray(CAPACITY)
    private val tagBottom = FloatArray(CAPACITY)
    /**
     * Centre x of the tag's close button, or NaN when the tag has none.
     */
    private val closeX = FloatArray(CAPACITY)
    /**
     * Lane returned by placer.add; a negative lane is treated as not placed.
     */
    private val slots = IntArray(CAPACITY)
    /**
     * Index of the line in frame.live.overlays, or SPAWNED for a dragged line that exists only in
     * the drag state.
     */
    private val overlayIndex = IntArray(CAPACITY)
    /**
     * Horizontal extent of the add-take-profit pill. drawUnderSeries clears it to NaN each frame,
     * and only drawHandles, during drawPane, sets it again.
     */
    private val tpLeft = FloatArray(CAPACITY)
    private val tpRight = FloatArray(CAPACITY)
    /**
     * Same as tpLeft and tpRight, for the add-stop-loss pill.
     */
    private val slLeft = FloatArray(CAPACITY)
    private val slRight = FloatArray(CAPACITY)

    /**
     * Confirm chips drawn by the last drawTop. chipIds and the three box arrays are indexed by
     * chip slot 0 until chipCount.
     */
    private var chipCount = 0
    private val chipIds = arrayOfNulls<String>(CAPACITY)
    /**
     * Four floats per chip at k*4: left, top, right, bottom, as written by setBox and read by
     * inBox.
     */
    private val chipBox = FloatArray(CAPACITY * 4)
    /**
     * cancelBox and confirmBox use the same four-float layout. Together with chipBox they give
     * three nested hit areas per chip.
     */
    private val cancelBox = FloatArray(CAPACITY * 4)
    private val confirmBox = FloatArray(CAPACITY * 4)

    /**
     * Markers drawn in the last pane pass; hitTest and drawMarkerTooltip read markerIds,
     * markerOverlay, markerX and markerY up to this count.
     */
    private var markerCount = 0
    private val markerIds = arrayOfNulls<String>(MARKER_CAPACITY)
    /**
     * Overlay index of each drawn marker, used to fetch its link key and tooltip text.
     */
    private val markerOverlay = IntArray(MARKER_CAPACITY)
    private val markerX = FloatArray(MARKER_CAPACITY)
    private val markerY = FloatArray(MARKER_CAPACITY)
    /**
     * Scratch list for the stacked marker style. Markers in the visible bar range are collected
     * first, so that each one can be ranked against the others on its bar and side.
     */
    private var candidateCount = 0
    private val candidateOverlay = IntArray(MARKER_CAPACITY)
    private val candidateBar = IntArray(MARKER_CAPACITY)
    /**
     * True for BUY_IN and SELL_OUT, which stack below the bar's low; every other kind stacks above
     * the bar's high.
     */
    private val candidateBelow = BooleanArray(MARKER_CAPACITY)

    // Exit↔entry links. The pairing depends only on the overlay list, so it
    // is computed once per list identity — never per frame.
    private var linkedFor: List<ChartOverlay>? = null
    /**
     * For overlay index i, the overlay index of the entry marker paired with exit marker i, or -1.
     * Only the first LINK_CAPACITY overlays take part in pairing.
     */
    private val exitEntry = IntArray(LINK_CAPACITY)

    // ── Drag state ────────────────────────────────────────────────────────
    internal class Drag {
        // True from startDrag until release or cancel. It stays false while a spawn direction is
        // still pending.
        var active = false
        // True while a blocked release eases the line back; active is already false by then.
        var returning = false

        /** Id of the dragged line; null while a spawn direction is still
         *  pending. */
        var id: String? = null
        // Set when a non-draggable line that can spawn is dragged; moveDrag turns it into upId or
        // downId once the finger leaves the touch price.
        var pendingSpawn: DragSpawn? = null

        /** `true` = the dragged line did not exist among the overlays when
         *  the drag started. */
        var spawned = false
        // Colour source for a line that is not in the overlays: its line, its spawned tag and its
        // axis tag all follow it.
        var tone: LineTone = LineTone.NEUTRAL

        /** The price the line had when the drag started; a blocked release
         *  eases back toward it. */
        var ghostPrice: Double = Double.NaN

        /** The price the line is drawn at, as returned by the drag callback. */
        var price: Double = 0.0
        // Result of the last onLineDrag feedback; while true the line, tag and axis tag draw in
        // the disabled colour.
        var blocked = false
        // Blocked reason shown in the drag chip; cleared whenever feedback is Allowed.
        var reason: String? = null

        /** The chip text shown while the drag is allowed. */
        var chip: ChipText? = null
        // Last pointer position; the drag chip centres on fingerX and rides above fingerY.
        var fingerX = 0f
        var fingerY = 0f

        // Null both while idle and while a spawn is pending, so in those states no line is treated
        // as dragged.
        val currentId: String? get() = if (active || returning) id else null

        // While returning, moves from price at progress 0 to ghostPrice at progress 1. For
        // example, price 105, ghost 100 and progress 0.4 give 103; otherwise progress is ignored.
        fun shownPrice(progress: Float): Double =
            if (returning) price + (ghostPrice - price) * progress else price

        // Clears everything except fingerX and fingerY; each caller that starts a new drag bumps
        // dragGeneration right after calling it.
        fun reset() {
            active = false
            returning = false
            spawned = false
            id = null
            pendingSpawn = null
            tone = LineTone.NEUTRAL
            ghostPrice = Double.NaN
            price = 0.0
            blocked = false
            reason = null
            chip = null
        }
    }

    /**
     * Single shared drag state, so at most one line is dragged or returning at a time.
     */
    internal val drag = Drag()

    /** Bumps every drag start; a return animation only clears the drag it
     *  was started for. */
    internal var dragGeneration = 0

    /** Bumped by every drag-state change so the chart redraws. */
    internal val revision = mutableIntStateOf(0)

    /** 0 → snapping back, 1 → settled. Animates over [RETURN_MS]. */
    internal val returnProgress = mutableFloatStateOf(1f)

    /**
     * Reused for every "+n" stack overflow label.
     */
    private val more = TextBuffer(8)

    // ── Hit routing ───────────────────────────────────────────────────────

    override fun hitTest(offset: Offset, frame: ChartFrame): ChartPointerHandler? {
        // Confirm chips first.
        for (i in chipCount - 1 downTo 0) {
            // Chips are scanned from last drawn to first, so where chips overlap the one drawn on
            // top wins. A tap outside every chip, while any chip shows, goes to a
            // CancelChipsHandler.
            val id = chipIds[i] ?: continue
            when {
                // The confirm box is tested before the cancel box, so a touch on their shared edge
                // at cfLeft confirms.
                inBox(confirmBox, i, offset) -> return ChipHandler(frame, id, confirmed = true)
                inBox(cancelBox, i, offset) -> return ChipHandler(frame, id, confirmed = false)
                // The chip body consumes the tap.
                inBox(chipBox, i, offset) -> return ConsumeTap
            }
        }
        // While any chip shows, a tap anywhere else declines all of them.
        if (chipCount > 0) return CancelChipsHandler(frame, chipIds.copyOf(chipCount))

        // Reached only when no chip is shown. A line's touch band reaches 16dp above and below it,
        // 32dp in all.
        val band = frame.dp(LINE_HIT_DP)
        // Half of the 48dp touch height, so a touch reaches 12dp beyond the 24dp pill above and
        // below it.
        val handleHalf = frame.dp(HANDLE_TOUCH_DP) / 2f
        val x = offset.x
        val y = offset.y

        // Tags: the add handles, then the close button, then the tag body.
        for (k in count - 1 downTo 0) {
            // Later-registered tags are tested first.
            val id = ids[k] ?: continue
            // Skips tags that were hidden or not drawn in the last frame.
            if (tagLeft[k].isNaN()) continue
            // The handles and the close button sit on the tag's centre, which can differ from the
            // line's y after placement.
            val centreY = (tagTop[k] + tagBottom[k]) / 2f
            if (abs(y - centreY) <= handleHalf) {
                // Handles come first; handle drags start at lineY, the parent line's y.
                if (!tpLeft[k].isNaN() && x in tpLeft[k]..tpRight[k]) {
                    return HandleHandler(frame, id, ObjectAction.ADD_TAKE_PROFIT, lineY[k])
                }
                if (!slLeft[k].isNaN() && x in slLeft[k]..slRight[k]) {
                    return HandleHandler(frame, id, ObjectAction.ADD_STOP_LOSS, lineY[k])
                }
            }
            // The close target is a 40dp square around the 22dp button.
            if (!closeX[k].isNaN() && abs(x - closeX[k]) <= frame.dp(CLOSE_HIT_DP) / 2f &&
                abs(y - centreY) <= frame.dp(CLOSE_HIT_DP) / 2f
            ) {
                return ActionHandler(frame, id, ObjectAction.CLOSE)
            }
            // A drag on the tag body may move the line in any direction.
            if (x in tagLeft[k]..tagRight[k] && y in tagTop[k]..tagBottom[k]) {
                return lineHandler(frame, id, offset, verticalOnly = false)
            }
        }
        // Then the band around each line.
        for (k in count - 1 downTo 0) {
            val id = ids[k] ?: continue
            // Tested only after every tag, so a tag wins over a nearby band. Band drags are
            // verticalOnly, so that sideways swipes still pan the chart.
            if (abs(y - lineY[k]) <= band && x <= frame.plotRight) {
                return lineHandler(frame, id, offset, verticalOnly = true)
            }
        }
        // Markers are tested last, within a 32dp square, 16dp either side of the glyph centre.
        val markRadius = frame.dp(MARKER_TOUCH_DP) / 2f
        for (i in markerCount - 1 downTo 0) {
            val id = markerIds[i] ?: continue
            if (abs(x - markerX[i]) <= markRadius && abs(y - markerY[i]) <= markRadius) {
                return SelectHandler(frame, id)
            }
        }
        // Nothing of this layer under the touch.
        return null
    }

    private fun lineHandler(
        frame: ChartFrame,
        id: String,
        offset: Offset,
        verticalOnly: Boolean,
    ): ChartPointerHandler {
        // A line that is no longer in the overlays can still be selected, but not dragged.
        val line = findLine(frame, id) ?: return SelectHandler(frame, id)
        // Draggable either by itself or through a spawn, and never while busy. A non-draggable
        // line with a spawn gets a LineDragHandler that picks its target from the drag direction.
        val draggable = (line.draggable || line.spawn != null) && !line.busy
        return if (draggable) LineDragHandler(frame, line, offset, verticalOnly) else SelectHandler(frame, id)
    }

    /**
     * Linear scan for the first price line with this id.
     */
    private fun findLine(frame: ChartFrame, id: String): PriceLineOverlay? =
        frame.live.overlays.firstNotNullOfOrNull { (it as? PriceLineOverlay)?.takeIf { l -> l.id == id } }

    private class ActionHandler(
        private val frame: ChartFrame,
        private val id: String,
        private val action: ObjectAction,
    ) : ChartPointerHandler {
        /**
         * Tap only: the close button never takes a drag.
         */
        override val claimsDrag = false

        override fun onTap() = frame.callbacks.onObjectAction(id, action)
    }

    /** A tap outside every confirm chip declines all of them. */
    private class CancelChipsHandler(
        private val frame: ChartFrame,
        private val chipIds: Array<String?>,
    ) : ChartPointerHandler {
        /**
         * Holds a copy of the chip ids, because drawTop rewrites chipIds each frame before the tap
         * arrives.
         */
        override val claimsDrag = false

        override fun onTap() {
            for (id in chipIds) {
                if (id != null) frame.callbacks.onConfirmChip(id, false)
            }
        }
    }

    /** Swallows taps on a chip body outside its buttons. */
    private object ConsumeTap : ChartPointerHandler {
        /**
         * Returning this handler stops hitTest from reaching lines or markers under the chip body;
         * it overrides nothing else.
         */
        override val claimsDrag = false
    }

    private open inner class SelectHandler(
        protected val frame: ChartFrame,
        protected val id: String,
    ) : ChartPointerHandler {
        /**
         * Taps select; no drag.
         */
        override val claimsDrag = false

        override fun onTap() {
            // Selects this object, clears any drawing selection, then reports the tap.
            frame.state.select(id)
            frame.drawings?.select(null)
            frame.callbacks.onObjectTap(id)
        }
    }

    private inner class LineDragHandler(
        frame: ChartFrame,
        private val line: PriceLineOverlay,
        touch: Offset,
        private val verticalOnly: Boolean,
    ) : SelectHandler(frame, line.id) {
        /** Price under the touch-down; a pending spawn compares against it
         *  to pick its direction. */
        private val touchPrice = frame.main.mapping.price(touch.y)

        /**
         * Declares the handler's interest in drags; claimsDrag(offset) makes the per-gesture
         * decision.
         */
        override val claimsDrag: Boolean get() = true

        /**
         * From the line band, a mostly sideways motion such as (10, 4) is declined, while (4, 10)
         * is claimed. From a tag, every motion is claimed.
         */
        override fun claimsDrag(offset: Offset): Boolean {
            if (verticalOnly) {
                // Mostly horizontal motion from the line band stays with the chart.
                val dx = abs(offset.x)
                val dy = abs(offset.y)
                if (dy < dx) return false
            }
            return true
        }

        override fun onDragStart(offset: Offset) {
            // A draggable line starts dragging at once from its current price.
            if (line.draggable) {
                startDrag(frame, line.id, line.tone, line.price, offset)
            } else {
                // Not draggable itself: the drag direction picks the line to spawn.
                drag.reset()
                // Bumped so that a return animation still running cannot reset this new state.
                dragGeneration++
                drag.pendingSpawn = line.spawn
                // Recorded so the first frame already knows the finger position.
                drag.fingerX = offset.x
                drag.fingerY = offset.y
            }
            // Runs one move right away. For a pending spawn this returns early until the finger
            // leaves the touch price.
            onDrag(offset)
        }

        /**
         * touchPrice is what a pending spawn compares against to pick its direction.
         */
        override fun onDrag(offset: Offset) = moveDrag(frame, offset, touchPrice)

        override fun onDragEnd() = endDrag(frame)

        override fun onDragCancel() = cancelDrag(frame)
    }

    private inner class HandleHandler(
        private val frame: ChartFrame,
        private val id: String,
        private val action: ObjectAction,
        private val lineY: Float,
    ) : ChartPointerHandler {
        /**
         * A tap runs the add action, while a drag creates or moves the child line.
         */
        override val claimsDrag: Boolean get() = true

        override fun onTap() = frame.callbacks.onObjectAction(id, action)

        override fun onDragStart(offset: Offset) {
            // The child id is the parent id plus a suffix: parent "42" gives "42#tp" or "42#sl".
            val wantTp = action == ObjectAction.ADD_TAKE_PROFIT
            val expected = id + if (wantTp) TP_SUFFIX else SL_SUFFIX
            val line = findLine(frame, expected)
            // Drag the existing level, or start a new one at the parent line.
            startDrag(
                frame, expected,
                tone = line?.tone ?: if (wantTp) LineTone.TAKE_PROFIT else LineTone.STOP_LOSS,
                price = line?.price ?: frame.main.mapping.price(lineY),
                offset = offset,
            )
            // Set after startDrag because reset clears it; true when no child line exists yet, so
            // the drag draws from the drag state.
            drag.spawned = line == null
            onDrag(offset)
        }

        /**
         * The id is already set here, so moveDrag never needs a touch price.
         */
        override fun onDrag(offset: Offset) = moveDrag(frame, offset, Double.NaN)

        override fun onDragEnd() = endDrag(frame)

        override fun onDragCancel() = cancelDrag(frame)
    }

    private class ChipHandler(
        private val frame: ChartFrame,
        private val id: String,
        private val confirmed: Boolean,
    ) : ChartPointerHandler {
        /**
         * Tap only; reports whether the confirm or the cancel button was hit.
         */
        override val claimsDrag = false

        override fun onTap() = frame.callbacks.onConfirmChip(id, confirmed)
    }

    // ── Drag mechanics ────────────────────────────────────────────────────

    private fun startDrag(frame: ChartFrame, id: String, tone: LineTone, price: Double, offset: Offset) {
        // Reset first, then bump the generation, so a pending return animation cannot clear this
        // drag.
        drag.reset()
        dragGeneration++
        drag.active = true
        drag.id = id
        drag.tone = tone
        // ghostPrice and price both start at the line's price; the ghost stays put while the price
        // follows the callback.
        drag.ghostPrice = price
        drag.price = price
        drag.fingerX = offset.x
        drag.fingerY = offset.y
        // Dragging drops the selection and hides the crosshair.
        frame.state.select(null)
        frame.state.clearCrosshair()
    }

    private fun moveDrag(frame: ChartFrame, offset: Offset, touchPrice: Double) {
        // The touch y is clamped to the main pane, so the price stays on the visible scale even
        // when the finger leaves it.
        val main = frame.main
        val y = offset.y.coerceIn(main.top, main.bottom)
        val price = main.mapping.price(y)
        // A pending spawn picks its line from the drag direction.
        var target = drag.id
        // The target is null only while a spawn direction is pending.
        if (target == null) {
            val spawn = drag.pendingSpawn ?: return
            // With no direction yet, nothing is reported and nothing redraws.
            if (price == touchPrice || touchPrice.isNaN()) return // direction unknown yet
            // A move above the touch price spawns upId. For example, touchPrice 100 and price 101
            // pick upId, while 99 picks downId.
            target = if (price > touchPrice) spawn.upId else spawn.downId
            val line = findLine(frame, target)
            startDrag(
                frame, target,
                tone = line?.tone ?: if (target.endsWith(TP_SUFFIX)) LineTone.TAKE_PROFIT else LineTone.STOP_LOSS,
                price = line?.price ?: touchPrice,
                offset = offset,
            )
            // Only a line missing from the overlays counts as spawned.
            drag.spawned = line == null
        }
        // The finger is updated even for blocked moves, so the drag chip follows the finger.
        drag.fingerX = offset.x
        drag.fingerY = offset.y
        // The callback decides the drawn price, which may differ from the finger's price. Both
        // outcomes set it, and only Allowed keeps a chip.
        when (val feedback = frame.callbacks.onLineDrag(target, price)) {
            is DragFeedback.Allowed -> {
                drag.price = feedback.price
                drag.blocked = false
                drag.reason = null
                drag.chip = feedback.chip
            }
            is DragFeedback.Blocked -> {
                drag.price = feedback.price
                drag.blocked = true
                drag.reason = feedback.reason
                drag.chip = null
            }
        }
        // drawUnderSeries reads revision, so this bump schedules a redraw.
        revision.intValue++
    }

    private fun endDrag(frame: ChartFrame) {
        // With no id, no line was ever picked.
        val id = drag.id
        if (id == null) {
            // A release before any direction was picked resolves nothing.
            drag.reset()
            revision.intValue++
            return
        }
        // Commit the last accepted price; a blocked existing line then eases
        // back to where it started.
        frame.callbacks.onLineDragEnd(id, drag.price)
        // Cleared before any return animation, so drawTop stops showing the drag chip right away.
        drag.active = false
        // Only a blocked existing line that has moved eases back. Spawned lines have no start to
        // return to, and a line at its start needs no animation.
        if (drag.blocked && !drag.spawned && drag.ghostPrice != drag.price) {
            val scope = frame.state.scope
            // Without a scope, the code falls through to the immediate reset below.
            if (scope != null) {
                // returning keeps currentId set, so the line goes on drawing at shownPrice during
                // the animation.
                drag.returning = true
                returnProgress.floatValue = 0f
                // Captured so that only this drag's animation may reset the state.
                val generation = dragGeneration
                scope.launch {
                    animate(0f, 1f, animationSpec = tween(RETURN_MS)) { p, _ -> returnProgress.floatValue = p }
                    // A newer drag supersedes this return.
                    if (dragGeneration == generation) drag.reset()
                    // Redraws even when a newer drag took over, so the final frame is drawn.
                    revision.intValue++
                }
                return
            }
        }
        // No return animation: the line jumps to whatever the overlays now say.
        drag.reset()
        revision.intValue++
    }

    private fun cancelDrag(frame: ChartFrame) {
        // A pending spawn has no id and cancels without a callback.
        drag.id?.let { frame.callbacks.onLineDragCancel(it) }
        drag.reset()
        revision.intValue++
    }

    // ── Pane pass: geometry, lines, and marker glyphs ─────────────────────

    override fun drawUnderSeries(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        // Tags, lines and hit geometry exist only for the main pane.
        if (pane.kind != PaneKind.MAIN) return
        // Reading revision and returnProgress here ties redraws to drag changes and to every
        // animation step.
        revision.intValue // read so that changes trigger a redraw
        returnProgress.floatValue
        // Starts a fresh tag registry; hit tests until the next frame use what this pass records.
        count = 0

        val overlays = frame.live.overlays
        // The 22dp tag height is also passed to the placer as each tag's extent.
        val headroom = frame.dp(TAG_HEIGHT_DP)
        // Tags start below the legend when it reaches into the pane. For example, pane 0..400,
        // legendBottom 30, a 4dp gap and 22dp headroom give labelTop min(34, 378) = 34.
        val labelTop = if (frame.legendBottom > pane.top) {
            min(frame.legendBottom + frame.dp(LEGEND_GAP_DP), pane.bottom - headroom)
        } else {
            pane.top
        }.coerceAtLeast(pane.top)
        // The placer must be reset before the first add in each frame.
        placer.reset(labelTop, pane.bottom, frame.dp(TAG_STACK_GAP_DP), Float.MAX_VALUE)

        val draggedId = drag.currentId
        var draggedDrawn = false
        for (i in overlays.indices) {
            val line = overlays[i] as? PriceLineOverlay ?: continue
            // Once CAPACITY tags are registered, the pass stops, and no further lines are drawn.
            if (count == CAPACITY) break
            val isDragged = line.id == draggedId
            // A dragged or returning line is drawn at shownPrice, not at its overlay price.
            val price = if (isDragged) drag.shownPrice(returnProgress.floatValue) else line.price
            val y = pane.mapping.y(price)
            if (isDragged) {
                draggedDrawn = true
                // An existing dragged line leaves a faint ghost at its start price; a spawned one
                // has no start.
                if (!drag.spawned) {
                    drawGhost(canvas, frame, line.tone, pane.mapping.y(drag.ghostPrice))
                }
            } else {
                // Lines that are not dragged may supply their own ghost price.
                line.ghostPrice?.let { drawGhost(canvas, frame, line.tone, pane.mapping.y(it)) }
            }
            // A blocked drag draws in the disabled colour.
            drawLine(
                canvas, frame, line.tone, y,
                emphasized = isDragged || line.emphasis || frame.state.selectedObjectId == line.id,
                ghost = isDragged && drag.blocked,
            )
            // Lines are drawn even off the pane, but only tags whose line lies inside the pane
            // with showTag set are registered.
            if (y < pane.top || y > pane.bottom || !line.showTag) continue
            register(i, line.id, y, line.axisPriority, headroom)
        }
        val drawnId = draggedId
        // A dragged id that matched no overlay is a spawned line; it is drawn from the drag state
        // and registered with overlay index SPAWNED and priority 4.
        if (drawnId != null && !draggedDrawn && count < CAPACITY) {
            // The dragged line is not in the overlay list: draw it from the
            // drag state.
            val y = pane.mapping.y(drag.shownPrice(returnProgress.floatValue))
            drawLine(canvas, frame, drag.tone, y, emphasized = true, ghost = drag.blocked)
            if (y in pane.top..pane.bottom) {
                register(SPAWNED, drawnId, y, 4, headroom)
            }
        }

        // Lanes are resolved once every tag is added; isVisible and center are read only after
        // this.
        placer.layout()
        for (i in 0 until count) {
            val lane = slots[i]
            // Handle and close geometry are cleared each frame and set again only for what
            // drawHandles and drawTagBox actually draw.
            tpLeft[i] = Float.NaN
            slLeft[i] = Float.NaN
            closeX[i] = Float.NaN
            // A tag without a visible lane loses its hit area.
            if (lane < 0 || !placer.isVisible(lane)) {
                tagLeft[i] = Float.NaN
                continue
            }
            // Raised tags, which include every SPAWNED entry, are skipped here, so the cast below
            // only ever sees real overlay indices.
            if (raised(frame, i, overlays, draggedId)) continue // raised tags draw in drawPane
            val line = overlays[overlayIndex[i]] as PriceLineOverlay
            // Position tags draw faded.
            val fade = line.tone == LineTone.POSITION
            // Position tags draw into a layer at POSITION_TAG_ALPHA, which fades the whole tag at
            // once; -1 means no layer was saved.
            val save = if (fade) {
                canvas.saveLayerAlpha(0f, pane.top, frame.plotRight, pane.bottom, POSITION_TAG_ALPHA)
            } else {
                -1
            }
            // Always false here, because dragged lines are raised and draw in drawPane.
            drawTag(canvas, frame, i, line, placer.center(lane), headroom, dragging = false)
            if (save >= 0) canvas.restoreToCount(save)
        }
    }

    override fun drawPane(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        // Markers are drawn first, so raised tags paint over them.
        if (pane.kind != PaneKind.MAIN) return
        val overlays = frame.live.overlays
        drawMarkers(canvas, frame, pane, overlays)
        val headroom = frame.dp(TAG_HEIGHT_DP)
        val draggedId = drag.currentId
        for (i in 0 until count) {
            val lane = slots[i]
            // Only visible raised tags; ordinary tags were already drawn in drawUnderSeries.
            if (lane < 0 || !placer.isVisible(lane) || !raised(frame, i, overlays, draggedId)) continue
            val index = overlayIndex[i]
            // A spawned drag has no overlay and draws its tag from the drag state.
            if (index == SPAWNED) {
                drawSpawnedTag(canvas, frame, i, placer.center(lane), headroom)
                continue
            }
            // getOrNull guards against the overlay list having changed since drawUnderSeries.
            val line = overlays.getOrNull(index) as? PriceLineOverlay ?: continue
            val isDragged = line.id == draggedId
            drawTag(canvas, frame, i, line, placer.center(lane), headroom, dragging = isDragged)
            // Add handles show only on the selected line, and never while it is dragged;
            // drawHandles records their hit extents.
            if (line.handles.isNotEmpty() && !isDragged && frame.state.selectedObjectId == line.id) {
                drawHandles(canvas, frame, i, line.handles, placer.center(lane))
            }
        }
    }

    /** Tags of dragged, emphasized or selected lines (and of spawned drags)
     *  draw above the series. */
    private fun raised(frame: ChartFrame, k: Int, overlays: List<ChartOverlay>, draggedId: String?): Boolean {
        // A tag is raised when it is a spawned drag or belongs to a dragged, emphasized or
        // selected line.
        val index = overlayIndex[k]
        if (index == SPAWNED) return true
        val line = overlays.getOrNull(index) as? PriceLineOverlay ?: return false
        return line.id == draggedId || line.emphasis || frame.state.selectedObjectId == line.id
    }

    private fun register(index: Int, id: String, y: Float, priority: Int, headroom: Float) {
        // Stores the entry at slot count; the placer assigns its lane from y, height and priority.
        ids[count] = id
        lineY[count] = y
        overlayIndex[count] = index
        slots[count] = placer.add(y, headroom, priority, 0)
        count++
    }

    override fun collectAxisTags(frame: ChartFrame, pane: PaneFrame, sink: AxisTagSink) {
        // Axis tags come from every price line, whether or not its pane tag was placed.
        if (pane.kind != PaneKind.MAIN) return
        val overlays = frame.live.overlays
        // The dragged line's tag reflects its dragged price.
        val draggedId = drag.currentId
        var draggedDrawn = false
        for (overlay in overlays) {
            val line = overlay as? PriceLineOverlay ?: continue
            val isDragged = line.id == draggedId
            if (isDragged) draggedDrawn = true
            val price = if (isDragged) drag.shownPrice(returnProgress.floatValue) else line.price
            // A blocked dragged line's axis tag greys out like its line.
            val color = if (isDragged && drag.blocked) frame.theme.textDisabled else lineColor(frame, line.tone)
            // Priorities are raised to at least 3: a line with priority 1 gets 3, while 5 stays 5.
            sink.add(
                price,
                // Price lines claim at least axis priority 3.
                line.axisPriority.coerceAtLeast(3),
                color,
                frame.theme.onColor(color),
                axisLabel(frame, line.tone),
            )
        }
        // A spawned drag gets an axis tag at priority 4 in its drag tone.
        if (draggedId != null && !draggedDrawn) {
            // A dragged line missing from the overlay list still gets its tag.
            val color = if (drag.blocked) frame.theme.textDisabled else lineColor(frame, drag.tone)
            sink.add(
                drag.shownPrice(returnProgress.floatValue),
                4,
                color,
                frame.theme.onColor(color),
                axisLabel(frame, drag.tone),
            )
        }
    }

    /** Short name shown on the axis for stop-loss and take-profit lines. */
    private fun axisLabel(frame: ChartFrame, tone: LineTone): String? = when (tone) {
        // Other tones have no short axis name.
        LineTone.STOP_LOSS -> frame.strings.stopLossShort
        LineTone.TAKE_PROFIT -> frame.strings.takeProfitShort
        else -> null
    }

    // ── Top pass: chips, tooltips, drag feedback ──────────────────────────

    override fun drawTop(canvas: Canvas, frame: ChartFrame) {
        // Resets the chip registry for this frame's hit tests.
        chipCount = 0
        val overlays = frame.live.overlays
        val main = frame.main
        for (overlay in overlays) {
            val line = overlay as? PriceLineOverlay ?: continue
            // Chips are skipped for the dragged line and once CAPACITY chips exist.
            val confirm = line.confirm ?: continue
            // The dragged line's confirmation waits for release.
            if (line.id == drag.currentId || chipCount == CAPACITY) continue
            // Chips anchor to the overlay price, and the chip must lie inside the main pane.
            val y = main.mapping.y(line.price)
            if (y < main.top || y > main.bottom) continue
            drawConfirmChip(canvas, frame, line, confirm, y)
        }
        // The tooltip and the drag chip draw after the chips, on top of them.
        drawMarkerTooltip(canvas, frame, overlays)
        // Shown only during an active drag, not while the line returns.
        if (drag.active) drawDragChip(canvas, frame)
    }

    // ── Drawing primitives ────────────────────────────────────────────────

    private fun drawLine(
        canvas: Canvas,
        frame: ChartFrame,
        tone: LineTone,
        y: Float,
        emphasized: Boolean,
        ghost: Boolean,
    ) {
        // The shared dashed paint is restyled per call, and its path effect is cleared afterwards
        // for the next user.
        val paint = frame.paints.dashed
        val color = when {
            ghost -> frame.theme.textDisabled
            else -> lineColor(frame, tone)
        }
        // Alpha is 1 when emphasized, 0.45 for position lines and 0.85 otherwise.
        paint.color = fadeAlpha(color, if (emphasized) 1f else if (tone == LineTone.POSITION) POSITION_LINE_ALPHA else LINE_ALPHA)
        // Emphasized lines are 1.5dp wide; all others are 1dp.
        paint.strokeWidth = frame.dp(if (emphasized) EMPHASIS_WIDTH_DP else 1f)
        paint.pathEffect = when (tone) {
            LineTone.POSITION -> frame.paints.positionDash
            LineTone.ALERT -> frame.paints.alertDots
            else -> frame.paints.levelDash
        }
        // The line spans the plot from x 0 to plotRight.
        canvas.drawLine(0f, y, frame.plotRight, y, paint)
        paint.pathEffect = null
    }

    private fun drawGhost(canvas: Canvas, frame: ChartFrame, tone: LineTone, y: Float) {
        val paint = frame.paints.dashed
        // Ghosts always use the level dash at 1dp, at GHOST_ALPHA of the tone colour.
        paint.color = fadeAlpha(lineColor(frame, tone), GHOST_ALPHA)
        paint.strokeWidth = frame.dp(1f)
        paint.pathEffect = frame.paints.levelDash
        canvas.drawLine(0f, y, frame.plotRight, y, paint)
        paint.pathEffect = null
    }

    private fun drawTag(
        canvas: Canvas,
        frame: ChartFrame,
        k: Int,
        line: PriceLineOverlay,
        centreY: Float,
        height: Float,
        dragging: Boolean,
    ) {
        // Only the dragged line's tag greys out, and only while blocked.
        val ghost = dragging && drag.blocked
        val base = if (ghost) frame.theme.textDisabled else lineColor(frame, line.tone)
        // A position tag's bar takes its tag tone colour; other tags use the line colour.
        val tagBar = if (line.tone == LineTone.POSITION && !ghost) toneColor(frame, line.tag.tone) else base
        val textColor = if (ghost) frame.theme.textDisabled else toneColor(frame, line.tag.tone)
        drawTagBox(
            canvas, frame, k,
            text = line.tag.label, secondary = line.tag.value,
            secondaryColor = secondaryColor(frame, line.tone, line.tag.value, ghost),
            textColor = textColor, barColor = tagBar, leaderColor = base,
            icon = line.tag.icon, busy = line.busy,
            closeButton = line.closeButton && !dragging,
            centreY = centreY, height = height,
        )
    }

    /** Tag of a line that exists only as a drag so far. */
    private fun drawSpawnedTag(canvas: Canvas, frame: ChartFrame, k: Int, centreY: Float, height: Float) {
        val base = if (drag.blocked) frame.theme.textDisabled else lineColor(frame, drag.tone)
        // Any tone other than STOP_LOSS is labelled as take profit.
        val text = if (drag.tone == LineTone.STOP_LOSS) frame.strings.stopLossShort else frame.strings.takeProfitShort
        drawTagBox(
            canvas, frame, k,
            text = text, secondary = null, secondaryColor = frame.theme.textSecondary,
            textColor = base, barColor = base, leaderColor = base,
            icon = TagIcon.DRAG, busy = false, closeButton = false,
            centreY = centreY, height = height,
        )
    }

    private fun drawTagBox(
        canvas: Canvas,
        frame: ChartFrame,
        k: Int,
        text: String,
        secondary: String?,
        secondaryColor: Int,
        textColor: Int,
        barColor: Int,
        leaderColor: Int,
        icon: TagIcon?,
        busy: Boolean,
        closeButton: Boolean,
        centreY: Float,
        height: Float,
    ) {
        // Measures the tag, ellipsizes it, draws it and records its hit box for hitTest.
        val paints = frame.paints
        val theme = frame.theme
        val label = paints.label
        val pad = frame.dp(TAG_PADDING_DP)
        val bar = frame.dp(TAG_BAR_DP)
        // The close slot adds 22dp plus padding only when a close button is drawn.
        val closeWidth = if (closeButton) frame.dp(CLOSE_DP) + pad else 0f
        // A busy spinner takes the icon slot even without an icon.
        val iconWidth = if (icon != null || busy) frame.dp(ICON_DP) + pad else 0f
        // The primary text is ellipsized to keep the tag within its share of the plot.
        val maxWidth = frame.plotRight * MAX_TAG_SHARE
        val secondaryWidth =
            if (secondary != null) paints.number.measureText(secondary) + pad else 0f
        // At density 1 with close, icon and no secondary text, chrome = 3 + 12 + 28 + 18 = 61.
        // With plotRight 300, maxWidth is 180 and the text gets 119.
        val chrome = bar + pad * 2 + closeWidth + iconWidth + secondaryWidth
        val fullPrimary = label.measureText(text)
        val primaryRoom = maxOf(0f, maxWidth - chrome)
        val kept = if (fullPrimary <= primaryRoom) {
            text.length
        } else {
            // Keeps as many characters as fit beside the ellipsis.
            label.breakText(text, true, maxOf(0f, primaryRoom - label.measureText(ELLIPSIS)), null)
        }
        // The counted width is the text plus the ellipsis only when the text was cut.
        val counted = if (kept == text.length) {
            fullPrimary
        } else {
            label.measureText(text, 0, kept) + label.measureText(ELLIPSIS)
        }
        val width = chrome + counted

        // Every tag is left-aligned at 8dp.
        val left = frame.dp(TAG_LEFT_DP)
        val top = centreY - height / 2f
        val right = left + width

        // When the placer moved the tag more than half a pixel off its line, a leader runs from
        // the tag's right edge to the line.
        if (abs(centreY - lineY[k]) > 0.5f) {
            val leader = paints.hairline
            leader.color = fadeAlpha(leaderColor, 0.85f)
            canvas.drawLine(right, centreY, right + frame.dp(LEADER_DP), lineY[k], leader)
        }

        // Body with a status bar on the left edge.
        val corner = frame.dp(TAG_RADIUS_DP)
        paints.fill.color = theme.surface3
        paints.rect.set(left, top, right, top + height)
        canvas.drawRoundRect(paints.rect, corner, corner, paints.fill)
        paints.fill.color = barColor
        // The status bar is inset by half the corner radius, so it stays inside the rounded body.
        canvas.drawRect(left, top + corner / 2f, left + bar, top + height - corner / 2f, paints.fill)

        var x = left + bar + pad
        val baseline = centreY + paints.labelCenterOffset
        label.color = textColor
        canvas.drawText(text, 0, kept, x, baseline, label)
        if (kept < text.length) {
            // The ellipsis goes right after the kept characters.
            canvas.drawText(ELLIPSIS, label.measureText(text, 0, kept) + x, baseline, label)
        }
        // x walks left to right through text, secondary, icon and close.
        x += counted + pad

        if (secondary != null) {
            paints.number.color = secondaryColor
            canvas.drawText(secondary, x, centreY + paints.numberCenterOffset, paints.number)
            x += secondaryWidth
        }
        if (icon != null || busy) {
            drawIcon(canvas, frame, icon, busy, x + frame.dp(ICON_DP) / 2f, centreY)
            x += frame.dp(ICON_DP) + pad
        }
        if (closeButton) {
            val cx = x + frame.dp(CLOSE_DP) / 2f
            paints.fill.color = theme.surface2
            canvas.drawCircle(cx, centreY, frame.dp(CLOSE_DP) / 2f, paints.fill)
            val r = frame.dp(CLOSE_DP) * 0.2f
            val cross = paints.line
            cross.color = theme.textSecondary
            cross.strokeWidth = frame.dp(1.5f)
            cross.pathEffect = null
            canvas.drawLine(cx - r, centreY - r, cx + r, centreY + r, cross)
            canvas.drawLine(cx - r, centreY + r, cx + r, centreY - r, cross)
            // Recorded for hitTest only when the button is drawn.
            closeX[k] = cx
        }
        // The recorded hit box spans the full body from left to right.
        tagLeft[k] = left
        tagTop[k] = top
        tagRight[k] = right
        tagBottom[k] = top + height
    }

    /** Add-take-profit / add-stop-loss pills to the right of a selected tag. */
    private fun drawHandles(canvas: Canvas, frame: ChartFrame, k: Int, handles: Set<ObjectAction>, centreY: Float) {
        // Pills start 6dp right of the tag: take profit first, then stop loss.
        var x = tagRight[k] + frame.dp(HANDLE_GAP_DP)
        if (ObjectAction.ADD_TAKE_PROFIT in handles) {
            val right = drawHandle(canvas, frame, frame.strings.addTakeProfit, frame.theme.success, x, centreY)
            // Recorded so hitTest can route a touch on the pill.
            tpLeft[k] = x
            tpRight[k] = right
            x = right + frame.dp(HANDLE_GAP_DP)
        }
        if (ObjectAction.ADD_STOP_LOSS in handles) {
            val right = drawHandle(canvas, frame, frame.strings.addStopLoss, frame.theme.danger, x, centreY)
            slLeft[k] = x
            slRight[k] = right
        }
    }

    /** Draws one handle pill starting at [left]; returns its right edge. */
    private fun drawHandle(canvas: Canvas, frame: ChartFrame, text: String, color: Int, left: Float, centreY: Float): Float {
        val paints = frame.paints
        val height = frame.dp(HANDLE_HEIGHT_DP)
        val pad = frame.dp(HANDLE_PADDING_DP)
        // Pill width is the text width plus 8dp on each side.
        val right = paints.label.measureText(text) + left + 2 * pad
        paints.rect.set(left, centreY - height / 2f, right, centreY + height / 2f)
        paints.fill.color = frame.theme.bg
        // A corner radius of half the height gives round ends.
        canvas.drawRoundRect(paints.rect, height / 2f, height / 2f, paints.fill)
        paints.outline.color = color
        paints.outline.strokeWidth = frame.dp(1f)
        canvas.drawRoundRect(paints.rect, height / 2f, height / 2f, paints.outline)
        paints.label.color = color
        canvas.drawText(text, left + pad, centreY + paints.labelCenterOffset, paints.label)
        return right
    }

    private fun drawIcon(canvas: Canvas, frame: ChartFrame, icon: TagIcon?, busy: Boolean, cx: Float, cy: Float) {
        val paint = frame.paints.line
        paint.color = frame.theme.textSecondary
        paint.strokeWidth = frame.dp(1.25f)
        paint.pathEffect = null
        val s = frame.dp(ICON_DP) / 2f
        // A busy state draws a 270° arc instead of any icon.
        if (busy) {
            frame.paints.rect.set(cx - s * 0.7f, cy - s * 0.7f, cx + s * 0.7f, cy + s * 0.7f)
            canvas.drawArc(frame.paints.rect, -90f, 270f, false, paint)
            return
        }
        when (icon) {
            // Three horizontal bars for the drag grip.
            TagIcon.DRAG -> for (i in -1..1) {
                val y = cy + i * s * 0.45f
                canvas.drawLine(cx - s * 0.6f, y, cx + s * 0.6f, y, paint)
            }
            // Lock: a body rectangle with an arch above it.
            TagIcon.LOCK -> {
                frame.paints.rect.set(cx - s * 0.55f, cy - s * 0.05f, cx + s * 0.55f, cy + s * 0.7f)
                canvas.drawRect(frame.paints.rect, paint)
                frame.paints.rect.set(cx - s * 0.35f, cy - s * 0.6f, cx + s * 0.35f, cy + s * 0.2f)
                canvas.drawArc(frame.paints.rect, 180f, 180f, false, paint)
            }
            // A bell with its clapper.
            TagIcon.BELL -> {
                frame.paints.rect.set(cx - s * 0.55f, cy - s * 0.7f, cx + s * 0.55f, cy + s * 0.5f)
                canvas.drawArc(frame.paints.rect, 180f, 180f, false, paint)
                canvas.drawLine(cx - s * 0.55f, cy - s * 0.1f, cx - s * 0.55f, cy + s * 0.45f, paint)
                canvas.drawLine(cx + s * 0.55f, cy - s * 0.1f, cx + s * 0.55f, cy + s * 0.45f, paint)
                canvas.drawLine(cx - s * 0.75f, cy + s * 0.45f, cx + s * 0.75f, cy + s * 0.45f, paint)
                canvas.drawPoint(cx, cy + s * 0.75f, paint)
            }
            null -> Unit
        }
    }

    private fun drawConfirmChip(
        canvas: Canvas,
        frame: ChartFrame,
        line: PriceLineOverlay,
        confirm: ConfirmChipModel,
        y: Float,
    ) {
        val paints = frame.paints
        val theme = frame.theme
        // Chips are 40dp tall with 30dp buttons.
        val height = frame.dp(CONFIRM_HEIGHT_DP)
        val pad = frame.dp(CONFIRM_PADDING_DP)
        val btnHeight = frame.dp(CONFIRM_BUTTON_DP)
        val label = paints.label

        val cancelW = label.measureText(confirm.cancelLabel) + pad * 2
        val confirmW = label.measureText(confirm.confirmLabel) + pad * 2
        val secondary = confirm.secondary
        val secondaryWidth = if (secondary != null) paints.number.measureText(secondary) + pad else 0f
        // Chips may span the plot minus 8dp on each side.
        val maxWidth = frame.plotRight - frame.dp(TAG_LEFT_DP) * 2
        // Chrome covers the padding, secondary text and both buttons; the main text is ellipsized
        // into what remains.
        val chrome = pad * 2 + secondaryWidth + cancelW + confirmW + pad
        val textFull = label.measureText(confirm.text)
        val room = maxOf(0f, maxWidth - chrome)
        val textKept = if (textFull <= room) {
            confirm.text.length
        } else {
            label.breakText(confirm.text, true, maxOf(0f, room - label.measureText(ELLIPSIS)), null)
        }
        val textWidth = if (textKept == confirm.text.length) {
            textFull
        } else {
            label.measureText(confirm.text, 0, textKept) + label.measureText(ELLIPSIS)
        }
        val left = frame.dp(TAG_LEFT_DP)
        // The right edge never passes plotRight minus 8dp.
        val right = minOf(frame.plotRight - frame.dp(TAG_LEFT_DP), left + chrome + textWidth)

        val main = frame.main
        // The legend counts as an obstacle only when it reaches past the chip's left edge.
        val legendBottom = if (frame.legendRight > left) {
            frame.legendBottom + frame.dp(LEGEND_GAP_DP)
        } else {
            0f
        }
        val top = ChipPlacement.confirmTop(
            y,
            height,
            frame.dp(CONFIRM_LIFT_DP),
            main.top,
            main.bottom,
            legendBottom,
        )
        val bottom = top + height
        val centreY = top + height / 2f
        val radius = frame.dp(CONFIRM_RADIUS_DP)

        paints.rect.set(left, top, right, bottom)
        paints.fill.color = theme.surface2
        // The shadow is cleared right after, since the fill paint is shared.
        paints.fill.setShadowLayer(frame.dp(4f), 0f, frame.dp(1f), SHADOW)
        canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)
        paints.fill.clearShadowLayer()
        paints.outline.color = theme.stroke1
        paints.outline.strokeWidth = frame.dp(1f)
        canvas.drawRoundRect(paints.rect, radius, radius, paints.outline)

        var x = left + pad
        label.color = theme.textPrimary
        canvas.drawText(confirm.text, 0, textKept, x, centreY + paints.labelCenterOffset, label)
        if (textKept < confirm.text.length) {
            canvas.drawText(ELLIPSIS, label.measureText(confirm.text, 0, textKept) + x, centreY + paints.labelCenterOffset, label)
        }
        x += textWidth + pad
        if (secondary != null) {
            paints.number.color = secondaryColor(frame, line.tone, secondary, ghost = false)
            canvas.drawText(secondary, x, centreY + paints.numberCenterOffset, paints.number)
        }

        // Click regions, right to left: confirm, then cancel.
        val idSlot = chipCount
        // The slot index is chipCount; it is incremented only after all three boxes are written.
        chipIds[idSlot] = line.id
        setBox(chipBox, idSlot, left, top, right, bottom)
        // The confirm button sits pad/2 in from the chip's right edge.
        val cfRight = right - pad / 2f
        val cfLeft = cfRight - confirmW
        paints.rect.set(cfLeft, centreY - btnHeight / 2f, cfRight, centreY + btnHeight / 2f)
        paints.fill.color = theme.primary
        canvas.drawRoundRect(paints.rect, btnHeight / 2f, btnHeight / 2f, paints.fill)
        label.color = theme.onPrimary
        canvas.drawText(confirm.confirmLabel, cfLeft + pad, centreY + paints.labelCenterOffset, label)
        // The confirm hit box extends to the chip edge and covers the full chip height.
        setBox(confirmBox, idSlot, cfLeft, top, cfRight + pad / 2f, bottom)

        val cxRight = cfLeft
        // Cancel is text only, placed left of confirm.
        val cxLeft = cxRight - cancelW
        label.color = theme.primary
        canvas.drawText(confirm.cancelLabel, cxLeft + pad, centreY + paints.labelCenterOffset, label)
        // The cancel box meets the confirm box at cfLeft.
        setBox(cancelBox, idSlot, cxLeft, top, cxRight, bottom)
        chipCount++
    }

    private fun drawDragChip(canvas: Canvas, frame: ChartFrame) {
        val reason = drag.reason
        val initial = drag.chip
        // No chip without a reason or chip text.
        if (reason == null && initial == null) return
        val paints = frame.paints
        val theme = frame.theme
        val pad = frame.dp(DRAG_CHIP_PADDING_DP)
        val height = frame.dp(DRAG_CHIP_HEIGHT_DP)
        val label = paints.label
        // A blocked drag shows its reason; an allowed one shows the chip text.
        val primary = reason ?: initial!!.primary
        // Secondary text appears only on allowed drags.
        val secondary = if (reason == null) initial?.secondary else null
        val primaryWidth = label.measureText(primary)
        val secondaryWidth =
            if (secondary != null) paints.number.measureText(secondary) + pad else 0f
        // The chip is capped at the plot width minus 8dp.
        val width = minOf(
            frame.plotRight - frame.dp(TAG_LEFT_DP),
            primaryWidth + secondaryWidth + pad * 2,
        )

        // Centres on the finger and clamps to 4dp from each side. The upper bound is floored at
        // 4dp so that on a narrow plot the range never inverts.
        var left = (drag.fingerX - width / 2f)
            .coerceIn(frame.dp(4f), (frame.plotRight - width - frame.dp(4f)).coerceAtLeast(frame.dp(4f)))
        val main = frame.main
        // The legend's bottom plus a 4dp gap.
        val legendBottom = frame.legendBottom + frame.dp(LEGEND_GAP_DP)
        // The chip rides above the finger.
        val fingerLift = frame.dp(DRAG_CHIP_OFFSET_DP)
        // If the chip would land on the legend, move it beside the legend when it fits.
        if (frame.legendRight > left &&
            ChipPlacement.dragTop(drag.fingerY, fingerLift, height, frame.dp(2f), main.top, main.bottom, 0f) < legendBottom
        ) {
            // The chip moves right of the legend only when the whole chip still fits inside the
            // plot.
            val besideLegend = frame.legendRight + frame.dp(LEGEND_GAP_DP)
            if (besideLegend + width <= frame.plotRight - frame.dp(4f)) left = besideLegend
        }
        // Otherwise keep it below a legend that still overlaps it.
        val coverage = if (frame.legendRight > left && frame.legendBottom > main.top) {
            // A legend still overlapping the chip pushes its top below legendBottom.
            legendBottom
        } else {
            0f
        }
        val top = ChipPlacement.dragTop(
            drag.fingerY, fingerLift, height, frame.dp(2f), main.top, main.bottom, coverage,
        )

        paints.rect.set(left, top, left + width, top + height)
        // Blocked drags use the danger colours.
        paints.fill.color = if (reason != null) theme.dangerContainer else theme.crosshairLabelBg
        canvas.drawRoundRect(paints.rect, height / 2f, height / 2f, paints.fill)
        val centreY = top + height / 2f
        label.color = if (reason != null) theme.danger else theme.crosshairLabelText
        // Text longer than the chip is clipped.
        val save = canvas.save()
        // Text longer than the chip is clipped to its rounded box.
        canvas.clipRect(paints.rect)
        canvas.drawText(primary, left + pad, centreY + paints.labelCenterOffset, label)
        if (secondary != null) {
            paints.number.color = theme.crosshairLabelText
            canvas.drawText(secondary, left + pad + primaryWidth + pad, centreY + paints.numberCenterOffset, paints.number)
        }
        canvas.restoreToCount(save)
    }

    // ── Markers ───────────────────────────────────────────────────────────

    private fun drawMarkers(
        canvas: Canvas,
        frame: ChartFrame,
        pane: PaneFrame,
        overlays: List<ChartOverlay>,
    ) {
        // Markers are counted again every pass; with no bars, none are drawn or hit.
        markerCount = 0
        val bars = frame.model.bars
        if (bars.size == 0) return

        // The price style draws markers at their own prices and returns.
        if (frame.model.display.markerStyle == MarkerStyle.PRICE) {
            drawPriceMarkers(canvas, frame, pane, overlays)
            return
        }
        val glyph = frame.dp(MARKER_DP)
        val gap = frame.dp(MARKER_GAP_DP)
        val selected = frame.state.selectedObjectId

        // Collect markers whose bar lies in the visible range.
        candidateCount = 0
        for (i in overlays.indices) {
            val marker = overlays[i] as? MarkerOverlay ?: continue
            if (candidateCount == MARKER_CAPACITY) break
            // Markers whose time has no bar, or lies outside first..last, are skipped.
            val bar = bars.indexOfTime(marker.timeMs)
            if (bar < 0 || bar < frame.first || bar > frame.last) continue
            candidateOverlay[candidateCount] = i
            candidateBar[candidateCount] = bar
            // Side decides the stack direction.
            candidateBelow[candidateCount] = marker.kind == MarkerKind.BUY_IN || marker.kind == MarkerKind.SELL_OUT
            candidateCount++
        }

        for (c in 0 until candidateCount) {
            val overlayIndex = candidateOverlay[c]
            val marker = overlays[overlayIndex] as MarkerOverlay
            val bar = candidateBar[c]
            val below = candidateBelow[c]
            // Rank within (bar, side): up to 3 stack, then `+n`.
            var rank = 0
            // A marker's rank counts earlier candidates on the same bar and side, while total
            // counts all of them.
            var total = 0
            for (j in 0 until candidateCount) {
                if (candidateBar[j] == bar && candidateBelow[j] == below) {
                    total++
                    if (j < c) rank++
                }
            }
            // With MAX_STACK 3 and five markers on one bar side, ranks 0 to 2 draw glyphs, rank 3
            // draws "+2" and rank 4 draws nothing.
            if (rank > MAX_STACK) continue
            val x = frame.xOf(bar)
            // Below stacks start 8dp under the low, and above stacks 8dp over the high.
            val anchor = if (below) pane.mapping.y(bars.low(bar)) + gap else pane.mapping.y(bars.high(bar)) - gap
            val stackStep = glyph + frame.dp(2f)
            // Each rank steps one glyph plus 2dp away from the bar.
            val cy = if (below) anchor + rank * stackStep + glyph / 2f else anchor - rank * stackStep - glyph / 2f
            // The "+n" label is not registered, so it takes no taps.
            if (rank == MAX_STACK) {
                drawMoreLabel(canvas, frame, total - MAX_STACK, x, cy)
                continue
            }
            // Buy kinds use the up fill; sell kinds use the down fill.
            val color =
                if (marker.kind == MarkerKind.BUY_IN || marker.kind == MarkerKind.BUY_OUT) frame.theme.upFill else frame.theme.downFill
            drawMarkerGlyph(canvas, frame, marker.kind, x, cy, glyph, color, selected = marker.id == selected)
            // Registered for hit tests and the tooltip.
            markerIds[markerCount] = marker.id
            markerOverlay[markerCount] = overlayIndex
            markerX[markerCount] = x
            markerY[markerCount] = cy
            markerCount++
        }

        // Link the drawn markers that share the selected marker's link key.
        val linkKey = selectedLinkKey(overlays, selected) ?: return
        // Links join the drawn markers that share the selected marker's key, in overlay order,
        // with dotted lines.
        val link = frame.paints.dashed
        link.color = frame.theme.textSecondary
        link.strokeWidth = frame.dp(1f)
        link.pathEffect = frame.paints.alertDots
        var previous = -1
        for (i in 0 until markerCount) {
            val marker = overlays[markerOverlay[i]] as MarkerOverlay
            if (marker.linkKey != linkKey) continue
            if (previous >= 0) {
                canvas.drawLine(markerX[previous], markerY[previous], markerX[i], markerY[i], link)
            }
            previous = i
        }
        link.pathEffect = null
    }

    /** Markers drawn at their own prices, with entry↔exit links. */
    private fun drawPriceMarkers(
        canvas: Canvas,
        frame: ChartFrame,
        pane: PaneFrame,
        overlays: List<ChartOverlay>,
    ) {
        val bars = frame.model.bars
        val glyph = frame.dp(MARKER_DP)
        val selected = frame.state.selectedObjectId
        // The selected marker's key emphasizes its trade link.
        val linkKey = selectedLinkKey(overlays, selected)

        // Pair each exit marker with the first entry marker sharing its link key.
        if (overlays !== linkedFor) {
            // Pairing runs only when the overlay list is a different object; the same list reuses
            // the earlier pairs.
            for (i in 0 until minOf(overlays.size, exitEntry.size)) {
                exitEntry[i] = -1
                val exit = overlays[i] as? MarkerOverlay ?: continue
                // Only exits look for a partner, and only exits that have a link key.
                if (MarkerPlacement.isEntry(exit.kind)) continue
                val key = exit.linkKey ?: continue
                for (j in 0 until minOf(overlays.size, exitEntry.size)) {
                    if (j == i) continue
                    val entry = overlays[j] as? MarkerOverlay ?: continue
                    if (!MarkerPlacement.isEntry(entry.kind)) continue
                    // The first matching entry in list order wins.
                    if (entry.linkKey == key) {
                        exitEntry[i] = j
                        break
                    }
                }
            }
            linkedFor = overlays
        }

        // Trade links first, so the glyphs draw over them.
        val link = frame.paints.dashed
        link.pathEffect = frame.paints.alertDots
        // Links draw before the glyphs, so the glyphs paint over them.
        for (i in 0 until minOf(overlays.size, exitEntry.size)) {
            val j = exitEntry[i]
            if (j < 0) continue
            val exit = overlays[i] as? MarkerOverlay ?: continue
            val entry = overlays[j] as? MarkerOverlay ?: continue
            val x0 = markerX(frame, entry.timeMs)
            val x1 = markerX(frame, exit.timeMs)
            // Links are skipped when either time has no position or when both ends lie off one
            // side of the plot.
            if (x0.isNaN() || x1.isNaN() || max(x0, x1) < 0f || min(x0, x1) > frame.plotRight) continue
            val emphasised = linkKey != null && linkKey == exit.linkKey
            val color = if (MarkerPlacement.isBuy(entry.kind)) frame.theme.upFill else frame.theme.downFill
            // The selected trade's link is opaque and 1.5dp wide; the others use LINK_ALPHA at
            // 1dp.
            link.color = fadeAlpha(color, if (emphasised) 1f else LINK_ALPHA)
            link.strokeWidth = frame.dp(if (emphasised) EMPHASIS_WIDTH_DP else 1f)
            canvas.drawLine(x0, pane.mapping.y(entry.price), x1, pane.mapping.y(exit.price), link)
        }
        link.pathEffect = null

        for (i in overlays.indices) {
            val marker = overlays[i] as? MarkerOverlay ?: continue
            // Drawing stops once MARKER_CAPACITY markers are registered.
            if (markerCount == MARKER_CAPACITY) break
            val index = MarkerPlacement.barOf(bars.indexOfTime(marker.timeMs), bars.size)
            if (index < 0 || index < frame.first || index > frame.last) continue
            val priceY = pane.mapping.y(marker.price)
            // Glyphs up to one glyph size outside the pane still draw.
            if (priceY < pane.top - glyph || priceY > pane.bottom + glyph) continue
            val x = frame.xOf(index)
            val cy = MarkerPlacement.priceGlyphCenter(marker.kind, priceY, glyph)
            val color = if (MarkerPlacement.isBuy(marker.kind)) frame.theme.upFill else frame.theme.downFill
            drawMarkerGlyph(canvas, frame, marker.kind, x, cy, glyph, color, marker.id == selected)
            markerIds[markerCount] = marker.id
            markerOverlay[markerCount] = i
            markerX[markerCount] = x
            markerY[markerCount] = cy
            markerCount++
        }
    }

    /** X of a marker's time at its bar centre; NaN when the time has no
     *  position on the chart. */
    private fun markerX(frame: ChartFrame, timeMs: Long): Float {
        // A NaN position makes the whole link skip.
        val position = frame.positionOfTime(timeMs)
        if (position.isNaN()) return Float.NaN
        return frame.xOfPosition(MarkerPlacement.barCenterPosition(position))
    }

    private fun selectedLinkKey(overlays: List<ChartOverlay>, selected: String?): String? {
        // Returns null when nothing is selected or the selection is not a marker.
        if (selected == null) return null
        for (overlay in overlays) {
            val marker = overlay as? MarkerOverlay ?: continue
            if (marker.id == selected) return marker.linkKey
        }
        return null
    }

    private fun drawMarkerGlyph(
        canvas: Canvas,
        frame: ChartFrame,
        kind: MarkerKind,
        x: Float,
        cy: Float,
        glyph: Float,
        color: Int,
        selected: Boolean,
    ) {
        val paints = frame.paints
        val half = glyph / 2f
        // Selection is drawn as a halo behind the glyph.
        if (selected) {
            // The halo is a circle with radius equal to the glyph size, behind the glyph.
            paints.fill.color = fadeAlpha(color, SELECTED_HALO_ALPHA)
            canvas.drawCircle(x, cy, glyph, paints.fill)
        }
        when (kind) {
            MarkerKind.BUY_IN, MarkerKind.SELL_IN -> {
                val path: Path = paints.path
                path.reset()
                // BUY_IN points up and SELL_IN points down.
                if (kind == MarkerKind.BUY_IN) {
                    path.moveTo(x, cy - half)
                    path.lineTo(x + half, cy + half)
                    path.lineTo(x - half, cy + half)
                } else {
                    path.moveTo(x, cy + half)
                    path.lineTo(x + half, cy - half)
                    path.lineTo(x - half, cy - half)
                }
                path.close()
                paints.fill.color = color
                canvas.drawPath(path, paints.fill)
            }
            MarkerKind.BUY_OUT, MarkerKind.SELL_OUT -> {
                val cross = paints.line
                cross.color = color
                cross.strokeWidth = frame.dp(2f)
                cross.pathEffect = null
                // Exits draw as a 2dp cross at 85% of the half size.
                canvas.drawLine(x - half * 0.85f, cy - half * 0.85f, x + half * 0.85f, cy + half * 0.85f, cross)
                canvas.drawLine(x - half * 0.85f, cy + half * 0.85f, x + half * 0.85f, cy - half * 0.85f, cross)
            }
        }
    }

    private fun drawMoreLabel(canvas: Canvas, frame: ChartFrame, extra: Int, x: Float, cy: Float) {
        val paint = frame.paints.number
        paint.color = frame.theme.textSecondary
        // Builds "+n" for the hidden count.
        more.clear().append('+').padded(extra.toLong(), 1)
        more.draw(canvas, x - more.width(paint) / 2f, cy + frame.paints.numberCenterOffset, paint)
    }

    private fun drawMarkerTooltip(canvas: Canvas, frame: ChartFrame, overlays: List<ChartOverlay>) {
        // The tooltip shows only for a selected marker drawn this frame.
        val selected = frame.state.selectedObjectId ?: return
        for (i in 0 until markerCount) {
            if (markerIds[i] != selected) continue
            val marker = overlays.getOrNull(markerOverlay[i]) as? MarkerOverlay ?: return
            val paints = frame.paints
            val pad = frame.dp(10f)
            val lineHeight = frame.dp(TOOLTIP_LINE_DP)
            // Two text lines when there is detail text.
            val lines = if (marker.detail != null) 2 else 1
            val widest = max(paints.label.measureText(marker.label), marker.detail?.let { paints.number.measureText(it) } ?: 0f)
            val width = minOf(frame.plotRight - frame.dp(TAG_LEFT_DP), widest + pad * 2)
            // Height is one 18dp row per line plus the 10dp padding.
            val height = lines * lineHeight + pad
            val left = (markerX[i] - width / 2f)
                .coerceIn(frame.dp(4f), (frame.plotRight - width - frame.dp(4f)).coerceAtLeast(frame.dp(4f)))
            val main = frame.main
            // Placed above the marker when it fits under main.top; otherwise below, capped at
            // main.bottom minus its height.
            val top = if (markerY[i] - frame.dp(MARKER_DP) - height >= main.top) {
                markerY[i] - frame.dp(MARKER_DP) - height
            } else {
                (markerY[i] + frame.dp(MARKER_DP)).coerceAtMost(main.bottom - height)
            }
            paints.rect.set(left, top, left + width, top + height)
            paints.fill.color = frame.theme.crosshairLabelBg
            val radius = frame.dp(TAG_RADIUS_DP) * 2f
            canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)
            val save = canvas.save()
            canvas.clipRect(paints.rect)
            paints.label.color = frame.theme.crosshairLabelText
            // Each row is centred in its 18dp band, starting pad/2 from the top.
            canvas.drawText(marker.label, left + pad, top + pad / 2f + lineHeight / 2f + paints.labelCenterOffset, paints.label)
            marker.detail?.let {
                paints.number.color = frame.theme.crosshairLabelText
                canvas.drawText(it, left + pad, top + pad / 2f + lineHeight * 1.5f + paints.numberCenterOffset, paints.number)
            }
            canvas.restoreToCount(save)
            return
        }
    }

    // ── Colour policy ─────────────────────────────────────────────────────

    private fun lineColor(frame: ChartFrame, tone: LineTone): Int = when (tone) {
        LineTone.STOP_LOSS -> frame.theme.danger
        LineTone.TAKE_PROFIT -> frame.theme.success
        LineTone.PENDING -> frame.theme.warning
        LineTone.POSITION -> frame.theme.textSecondary
        LineTone.ALERT -> frame.theme.info
        LineTone.NEUTRAL -> frame.theme.textTertiary
    }

    private fun toneColor(frame: ChartFrame, tone: TagTone): Int = when (tone) {
        TagTone.NEUTRAL -> frame.theme.textPrimary
        TagTone.PROFIT -> frame.theme.up
        TagTone.LOSS -> frame.theme.down
        TagTone.BUY -> frame.theme.upFill
        TagTone.SELL -> frame.theme.downFill
        TagTone.WARNING -> frame.theme.warning
        TagTone.INFO -> frame.theme.info
    }

    /** Signed secondary text on position, stop-loss and take-profit lines
     *  takes the colour of its sign. */
    private fun secondaryColor(frame: ChartFrame, tone: LineTone, secondary: String?, ghost: Boolean): Int {
        // Ghosted text is always disabled-coloured.
        if (ghost) return frame.theme.textDisabled
        if (secondary.isNullOrEmpty()) return frame.theme.textSecondary
        return when {
            // Only stop-loss, take-profit and position tones colour by sign.
            tone != LineTone.STOP_LOSS && tone != LineTone.TAKE_PROFIT && tone != LineTone.POSITION ->
                frame.theme.textSecondary
            secondary[0] == '+' -> frame.theme.up
            // Both the ASCII hyphen and the minus sign count as negative.
            secondary[0] == '-' || secondary[0] == '−' -> frame.theme.down
            else -> frame.theme.textSecondary
        }
    }

    private fun setBox(box: FloatArray, k: Int, l: Float, t: Float, r: Float, b: Float) {
        // Box k occupies indices k*4 to k*4+3.
        box[k * 4] = l
        box[k * 4 + 1] = t
        box[k * 4 + 2] = r
        box[k * 4 + 3] = b
    }

    /**
     * Inclusive on every edge.
     */
    private fun inBox(box: FloatArray, k: Int, offset: Offset): Boolean =
        offset.x >= box[k * 4] && offset.y >= box[k * 4 + 1] &&
            offset.x <= box[k * 4 + 2] && offset.y <= box[k * 4 + 3]

    private companion object {
        /**
         * At most 32 tags and 32 chips are tracked per frame.
         */
        const val CAPACITY = 32
        /**
         * Pairing covers only the first 512 overlays.
         */
        const val LINK_CAPACITY = 512
        /**
         * At most 256 markers are drawn and hit-tested.
         */
        const val MARKER_CAPACITY = 256
        /**
         * Glyphs per bar side before the "+n" label.
         */
        const val MAX_STACK = 3

        /** Overlay index of a dragged line that is not in the overlay list. */
        const val SPAWNED = -1

        /** A tag takes at most this share of the plot width. */
        const val MAX_TAG_SHARE = 0.6f

        const val CLOSE_DP = 22f
        const val CLOSE_HIT_DP = 40f
        const val TAG_HEIGHT_DP = 22f
        const val TAG_STACK_GAP_DP = 2f
        const val TAG_LEFT_DP = 8f
        const val TAG_PADDING_DP = 6f
        const val TAG_RADIUS_DP = 4f
        const val ICON_DP = 12f
        const val LEADER_DP = 6f
        const val LEGEND_GAP_DP = 4f

        const val EMPHASIS_WIDTH_DP = 1.5f
        const val LINE_ALPHA = 0.85f
        const val POSITION_LINE_ALPHA = 0.45f
        const val LINE_HIT_DP = 16f
        const val LINK_ALPHA = 0.7f

        const val HANDLE_PADDING_DP = 8f
        const val HANDLE_HEIGHT_DP = 24f
        const val HANDLE_GAP_DP = 6f
        /** Touch height of an add handle, taller than its drawn face. */
        const val HANDLE_TOUCH_DP = 48f

        const val CONFIRM_HEIGHT_DP = 40f
        const val CONFIRM_PADDING_DP = 10f
        const val CONFIRM_BUTTON_DP = 30f
        const val CONFIRM_LIFT_DP = 6f
        const val CONFIRM_RADIUS_DP = 12f
        const val DRAG_CHIP_HEIGHT_DP = 28f
        const val DRAG_CHIP_OFFSET_DP = 56f
        const val DRAG_CHIP_PADDING_DP = 10f
        const val MARKER_DP = 12f
        const val MARKER_GAP_DP = 8f
        /** Touch size of a marker, larger than its glyph. */
        const val MARKER_TOUCH_DP = 32f
        /** Alpha of position tags (about 0.65). */
        const val POSITION_TAG_ALPHA = 165
        const val TAG_BAR_DP = 3f
        const val TOOLTIP_LINE_DP = 18f

        /** Alpha of the ghost line left at a line's earlier price. */
        const val GHOST_ALPHA = 0.30f

        const val SELECTED_HALO_ALPHA = 0.25f

        /** Shadow colour of the confirm chip: black at 25% alpha. */
        const val SHADOW = 0x40000000

        const val ELLIPSIS = "…"

        /**
         * Length of the ease-back after a blocked release.
         */
        const val RETURN_MS = 150

        /**
         * Appended to a parent id to name its child line; a spawned tone is also chosen by this
         * suffix.
         */
        const val TP_SUFFIX = "#tp"
        const val SL_SUFFIX = "#sl"
    }
}

/** Завершение drag: анимируем [returnProgress] от 0 до 1. Состояние drag
 *  сбрасывается только при совпадении поколения (новый drag мог уже начаться). */
internal suspend fun TradingOverlayLayer.endDrag(generation: Int) {
    // Suspends until the animation finishes, so returnProgress is already 1 when the generation
    // check runs.
    animate(0f, 1f, animationSpec = tween(150)) { v, _ -> returnProgress.floatValue = v }
    if (generation == dragGeneration) {
        drag.reset()
        revision.intValue++
    }
}
