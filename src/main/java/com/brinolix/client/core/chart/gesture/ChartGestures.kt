/*
 * Routes every pointer gesture on the chart to one of four handlers, chosen by where the first
 * finger lands: a pane seam, the bottom time axis, the right price axis or the plot. Each handler
 * first calls awaitOutcome to classify the touch as tap, long press, drag, multi-finger or cancel,
 * then runs a loop over pointer events that pushes pan, zoom, price scale, crosshair, measuring or
 * pane weight changes into the shared ChartState. Geometry always comes from the renderer's
 * current ChartFrame, read at the start of each handler. A second tap that lands too far away
 * re-enters handleDown, so double-tap paths can start a fresh gesture.
 */
package com.brinolix.client.core.chart.gesture

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.ChartPanes
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.chart.Crosshair
import com.brinolix.client.core.chart.PriceScaleMode
import com.brinolix.client.core.chart.drawing.DrawingLayer
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.layer.ChartPointerHandler
import com.brinolix.client.core.chart.pane.PaneLayout
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.ChartRenderer
import com.brinolix.client.core.chart.render.PaneFrame
import com.brinolix.client.core.chart.render.PaneKind
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.hypot

/**
 * Gesture engine for the chart. Every finger gesture runs in a single
 * awaitEachGesture loop and is claimed by where it starts:
 *
 * - the seams between panes own pane resize;
 * - the bottom time axis owns one-finger time scale and two-finger zoom;
 * - the right price axis owns one-finger price scale and two-finger zoom;
 * - everything else belongs to the plot, where registered layers get the
 *   first look, followed by the crosshair on long press, pan with inertial
 *   fling and pinch zoom.
 */
internal class ChartGestures(
    private val renderer: ChartRenderer,
    private val state: ChartState,
) {
    /**
     * Layers hit-tested on plot touches; a later entry sits above an earlier one and gets the
     * touch first.
     */
    var layers: List<ChartLayer> = emptyList()

    /**
     * TICKET turns off legend taps, plain chart-tap reports and zIndex 100 layers; FULLSCREEN
     * enables vertical pan and vertical pinch on the plot.
     */
    var mode: ChartMode = ChartMode.EMBEDDED

    // Haptics for the long-press crosshair and its per-bar ticks.
    var haptics: HapticFeedback? = null
    /**
     * Wall-clock time of the last scrub tick, used to keep ticks at least TICK_INTERVAL_MS apart.
     */
    private var lastTickAt = 0L
    /**
     * Int.MIN_VALUE matches no real bar, so the first crosshair update after a reset always counts
     * as a new bar.
     */
    private var lastCrosshairBar = Int.MIN_VALUE

    // Reused buffers for separator drags.
    private val heights = FloatArray(5)
    /**
     * Weights at the start of a seam drag; each move recomputes from these rather than from the
     * previous step.
     */
    private val startWeights = FloatArray(5)
    private val newWeights = FloatArray(5)

    /**
     * Entry point for a pointerInput block; each gesture is handled to its end before
     * awaitEachGesture waits for the next first down.
     */
    suspend fun PointerInputScope.detect() {
        awaitEachGesture {
            // requireUnconsumed = false lets a down that something else already consumed still
            // start a chart gesture.
            val down = awaitFirstDown(requireUnconsumed = false)
            handleDown(down)
        }
    }

    /**
     * Read on every access, so a handler that stores it in a local keeps the frame that was
     * current when it began.
     */
    private val frame get() = renderer.frame

    /**
     * Order matters: seams are checked first so a seam next to an axis still resizes panes, and
     * the time-axis test comes before the price-axis test, so the bottom-right corner belongs to
     * the time axis.
     */
    private suspend fun AwaitPointerEventScope.handleDown(down: PointerInputChange) {
        val f = frame
        if (!f.valid) return
        // A fresh touch stops a flinging or settling chart.
        state.stopMotion()
        val at = down.position
        // A seam index i sits between panes i and i+1; -1 means the touch is not on any seam.
        val separator = separatorAt(at.y)
        when {
            separator >= 0 -> separatorGesture(down, separator)
            at.y >= f.timeAxisTop -> timeAxisGesture(down)
            at.x >= f.plotRight -> priceAxisGesture(down)
            else -> plotGesture(down)
        }
    }

    // --- The plot: one short listener, then exactly one gesture type. ---

    private suspend fun AwaitPointerEventScope.plotGesture(down: PointerInputChange) {
        // The hit test runs on the down position, before the gesture kind is known, so a handler
        // found here is used whatever the outcome.
        val hit = hitLayers(down.position)
        val velocity = VelocityTracker()
        // Seeding the tracker with the down keeps the fling velocity accurate even when the drag
        // crosses slop in the first move event.
        velocity.addPosition(down.uptimeMillis, down.position)
        val outcome = awaitOutcome(down, velocity)
        when (outcome.kind) {
            Kind.TAP -> {
                if (hit != null) {
                    hit.onTap()
                } else if (!specialTap(down.position)) {
                    // In crosshair mode a tap moves the crosshair straight to the finger without a
                    // haptic tick, and no double-tap wait happens.
                    if (state.crosshairMode) {
                        lastCrosshairBar = Int.MIN_VALUE
                        updateCrosshair(down.position, tick = false)
                    } else {
                        // Wait for a possible double tap, which resets the view.
                        val second = awaitSecondDown()
                        // No second down within the double-tap timeout: this was a single tap.
                        if (second == null) {
                            singleTap(down.position)
                        } else if ((second.position - down.position).getDistance() >
                            viewConfiguration.minimumTouchTargetSize.width.toPx()
                        ) {
                            // The second touch is too far away to be a double tap: the first one
                            // only clears selection and crosshair (null position reports no chart
                            // tap), then the second runs as a new gesture.
                            singleTap(null)
                            handleDown(second)
                        } else {
                            // Consuming the second down and its lift keeps them from reaching
                            // other handlers before the view reset.
                            second.consume()
                            awaitRelease(second.id)
                            state.reset(true)
                        }
                    }
                }
            }
            Kind.LONG_PRESS -> {
                // A handler that claims drags takes the long press; otherwise
                // it starts the crosshair.
                if (hit != null && hit.claimsDrag) {
                    // The long-pressed handler still has to see slop-sized movement before its
                    // drag starts; a lift turns into a tap on it.
                    handlerDrag(hit, down.id, down.position, alreadyMoved = false)
                } else {
                    crosshairGesture(down)
                }
            }
            Kind.DRAG -> {
                // claimsDrag(outcome.total) lets the handler decide from the drag direction and
                // size whether it takes this drag.
                if (hit != null && hit.claimsDrag(outcome.total)) {
                    handlerDrag(hit, down.id, outcome.position, alreadyMoved = true)
                } else if (state.crosshairMode) {
                    // In crosshair mode a drag that starts on the crosshair point measures a
                    // ruler; any other drag moves the crosshair from where slop was crossed.
                    if (!rulerFromCrosshair(down)) {
                        crosshairGesture(down, from = outcome.position)
                    }
                } else {
                    // The distance already moved while classifying is passed on so the pan catches
                    // up to the finger.
                    panGesture(down.id, outcome.total, velocity)
                }
            }
            // Two fingers before any other outcome go straight to pinch and pan.
            Kind.MULTI -> transformGesture()
            Kind.CANCEL -> Unit
        }
    }

    /**
     * Awaits the gesture's kind: [Kind.TAP] when the finger lifted within
     * the touch slop, [Kind.LONG_PRESS] when it stayed down past the timeout,
     * [Kind.DRAG] when it moved past touch slop, [Kind.MULTI] when a second
     * finger joined and [Kind.CANCEL] when the pointer was lost or its lift
     * was already consumed.
     */
    private suspend fun AwaitPointerEventScope.awaitOutcome(
        down: PointerInputChange,
        velocity: VelocityTracker,
    ): Outcome {
        // For example, a finger that moves 3 px, then 4 px at right angles, has total distance 5
        // px and stays a tap candidate if slop is larger than that.
        val slop = viewConfiguration.touchSlop
        var total = Offset.Zero
        var last = down.position
        val kind =
            withTimeoutOrNull(LONG_PRESS_MS) {
                while (true) {
                    val event = awaitPointerEvent()
                    // Counted before the first finger's own change, so a second finger wins even
                    // if the first one also moved.
                    if (event.pressedCount >= 2) return@withTimeoutOrNull Kind.MULTI
                    // The first pointer missing from an event means the gesture was lost, which
                    // cancels it.
                    val change = event.find(down.id) ?: return@withTimeoutOrNull Kind.CANCEL
                    // A lift already consumed by another handler is not treated as a tap here.
                    if (!change.pressed) {
                        return@withTimeoutOrNull if (change.isConsumed) {
                            Kind.CANCEL
                        } else {
                            Kind.TAP
                        }
                    }
                    velocity.addPosition(change.uptimeMillis, change.position)
                    // Movement is summed from per-event deltas rather than measured from the down
                    // position, so the total is the path the finger has moved so far.
                    total += change.position - change.previousPosition
                    last = change.position
                    if (total.getDistance() > slop) {
                        return@withTimeoutOrNull Kind.DRAG
                    }
                }
                // The loop only leaves by returning a kind, so the block yields null only on
                // timeout, and the elvis below turns that null into LONG_PRESS.
                @Suppress("UNREACHABLE_CODE")
                Kind.LONG_PRESS
            }
                ?: Kind.LONG_PRESS
        return Outcome(kind, total, last)
    }

    private fun singleTap(position: Offset?) {
        // Drawings may be absent; then only the crosshair and the state selection take part.
        val drawings = frame.drawings
        // If anything was active, this tap only clears it and reports no
        // chart tap.
        val wasArmed =
            state.crosshair != null ||
                state.selectedObjectId != null ||
                drawings?.selectedId != null ||
                drawings?.placing == true
        // Cleared whether or not anything was armed, so a tap always leaves no crosshair and no
        // selection.
        state.clearCrosshair()
        state.select(null)
        drawings?.select(null)
        // The ticket does not report plain chart taps.
        if (position != null && !wasArmed && mode != ChartMode.TICKET) {
            // Coordinates are passed in the plot's local pixels, as received from the pointer.
            frame.callbacks.onChartTap(position.x, position.y)
        }
    }

    // Hit targets for a plain plot tap: the in-canvas plus button, the main
    // legend plate or one of its rows, and a sub-pane's legend.
    private fun specialTap(position: Offset): Boolean {
        val f = frame
        val crosshair = state.crosshair
        // The plus button only reacts while a crosshair exists, since it reports the crosshair's
        // price; its hit area is a square with half-side LEGEND_BAND_DP / 2 around plusX, plusY.
        if (f.plusVisible && crosshair != null) {
            val hit = f.dp(LEGEND_BAND_DP) / 2f
            if (kotlin.math.abs(position.x - f.plusX) <= hit &&
                kotlin.math.abs(position.y - f.plusY) <= hit
            ) {
                f.callbacks.onPlus(crosshair.price)
                return true
            }
        }
        // In the ticket, legend plates take no taps, so the tap falls through to the plot.
        if (mode == ChartMode.TICKET) return false
        val band = f.dp(LEGEND_BAND_DP)
        val main = f.main
        // legendRight of zero or less means no main legend; otherwise the target reaches at least
        // one band below the main pane's top even if the plate is shorter.
        if (f.legendRight > 0f &&
            position.x <= f.legendRight && position.y >= main.top && position.y <= maxOf(f.legendBottom, main.top + band)
        ) {
            // A negative row means the tap hit the plate but not a row, which reports a tap on the
            // whole main legend.
            val row = LegendHit.row(position.y, f.legendRowsTop, f.legendRowHeight, f.legendRowCount)
            if (row >= 0) f.callbacks.onLegendRowTap("main", row) else f.callbacks.onLegendTap("main")
            return true
        }
        // A sub-pane legend takes taps only in the band at the pane's top and the left half of the
        // plot.
        val pane = f.paneAt(position.y)
        if (pane != null && pane.kind != PaneKind.MAIN) {
            if (position.y - pane.top <= band && position.x <= f.plotRight / 2f) {
                f.callbacks.onLegendTap(pane.id)
                return true
            }
        }
        return false
    }

    // A drag that starts on the crosshair point measures from it. False hands
    // the drag back to a plain crosshair move; true means it was used up to
    // the lift.
    private suspend fun AwaitPointerEventScope.rulerFromCrosshair(
        down: PointerInputChange,
    ): Boolean {
        val f = frame
        // Measuring needs the drawing layer and a crosshair on the main pane; any missing piece
        // returns false so the caller moves the crosshair instead.
        val drawings = f.drawings?.layer as? DrawingLayer ?: return false
        val crosshair = state.crosshair ?: return false
        if (crosshair.paneId != "main") return false
        // The anchor is the crosshair's bar and price mapped to pixels, so the ruler starts
        // exactly on the crosshair point rather than at the finger.
        val anchor = Offset(f.xOf(crosshair.barIndex), f.main.mapping.y(crosshair.price))
        val hit = f.dp(RULER_TOUCH_DP) / 2f
        if (!RulerHit.nearPoint(down.position.x, down.position.y, anchor.x, anchor.y, hit)) return false
        // From here on the drag is the ruler's; every change is consumed so nothing else reacts.
        down.consume()
        while (true) {
            val event = awaitPointerEvent()
            // A lost pointer ends measuring without the final true call to measureDrag.
            val change = event.find(down.id) ?: return true
            change.consume()
            if (!change.pressed) {
                // The last argument true marks the lift; every earlier move passes false.
                drawings.measureDrag(f, anchor, change.position, true)
                return true
            }
            drawings.measureDrag(f, anchor, change.position, false)
        }
    }

    // --- Long-press crosshair: magnetize to the nearest OHLC value, tick per
    //     bar while scrubbing, and stay live until the finger lifts. ---

    private suspend fun AwaitPointerEventScope.crosshairGesture(
        down: PointerInputChange,
        from: Offset? = null,
    ) {
        // Confirm a direct long press with haptic feedback; a drag promoted
        // to the crosshair gets none.
        if (from == null) haptics?.performHapticFeedback(HapticFeedbackType.LongPress)
        // Reset so the first scrub move into any bar can tick.
        lastCrosshairBar = Int.MIN_VALUE
        updateCrosshair(from ?: down.position, tick = false)
        // Consumed after the first update so a parent does not also react to the long press.
        down.consume()
        while (true) {
            val event = awaitPointerEvent()
            val change = event.find(down.id) ?: return
            if (!change.pressed) {
                change.consume()
                return
            }
            // Events with no movement, such as pressure-only updates, skip the update so no extra
            // ticks fire.
            if (change.position != change.previousPosition) {
                updateCrosshair(change.position, tick = true)
            }
            change.consume()
        }
    }

    /**
     * Maps a pixel position to a bar and price on the pane under the finger and writes it to
     * state.crosshair; tick asks for a haptic tick on bar changes.
     */
    private fun updateCrosshair(position: Offset, tick: Boolean) {
        val f = frame
        // Position may drift into the bottom axis strip; the crosshair state
        // is plot-only.
        val y = position.y.coerceIn(0f, f.timeAxisTop - 1f)
        // Between panes, or on a seam where paneAt finds nothing, the crosshair falls back to the
        // main pane.
        val pane = f.paneAt(y) ?: f.main
        // Bars are clamped to the slots on screen, including partial ones: size 100 and
        // rightOffset 2.5 give ceil(97.5) = 98 slots, so bar is clamped to 0..97.
        val slots = ceil(f.size - f.rightOffset).toInt()
        val bar = f.barAt(position.x.coerceIn(0f, f.plotRight))
            .coerceIn(0, maxOf(0, slots - 1))
        var price = pane.mapping.price(y)
        // Magnet only applies to real bars on the main pane; bar indexes at or past size have no
        // OHLC values.
        if (pane.kind == PaneKind.MAIN && bar < f.size) {
            price = magnet(f, pane, bar, price, y)
        }
        // Ticks fire only when the bar changes and at most once per TICK_INTERVAL_MS; fast
        // scrubbing across several bars within that time gets a single tick.
        if (tick && bar != lastCrosshairBar) {
            val now = System.currentTimeMillis()
            if (now - lastTickAt >= TICK_INTERVAL_MS) {
                haptics?.performHapticFeedback(HapticFeedbackType.SegmentFrequentTick)
                lastTickAt = now
            }
        }
        // Updated even when the tick was throttled, so returning to the same bar does not tick
        // later.
        lastCrosshairBar = bar
        state.crosshair = Crosshair(bar, price, pane.id)
    }

    private fun magnet(
        f: ChartFrame,
        pane: PaneFrame,
        bar: Int,
        price: Double,
        y: Float,
    ): Double {
        // No drawings means no magnet setting, which counts as OFF.
        val mode = f.drawings?.magnet ?: MagnetMode.OFF
        if (mode == MagnetMode.OFF) return price
        val bars = f.model.bars
        var best = price
        var bestDistance = Float.MAX_VALUE
        // Compares distances in pixels on the pane, so the nearest of open, high, low and close on
        // screen wins; ties keep the earlier value in this order.
        for (value in doubleArrayOf(bars.open(bar), bars.high(bar), bars.low(bar), bars.close(bar))) {
            val distance = kotlin.math.abs(pane.mapping.y(value) - y)
            if (distance < bestDistance) {
                bestDistance = distance
                best = value
            }
        }
        // STRONG always snaps to the nearest OHLC value; any other active mode snaps only within
        // f.dp(MAGNET_DP) of it, e.g. with a band of 24 a value 10 away snaps and one 30 away
        // keeps the finger's price.
        val soft = f.dp(MAGNET_DP)
        return if (mode == MagnetMode.STRONG || bestDistance <= soft) best else price
    }

    // --- Plot pan with an inertial fling on release. ---

    private suspend fun AwaitPointerEventScope.panGesture(
        id: PointerId,
        total: Offset,
        velocity: VelocityTracker,
    ) {
        // Mostly vertical drags only pan in fullscreen. A mostly horizontal
        // drag pans price too only in fullscreen with a FREE price scale.
        val dominantHorizontal = kotlin.math.abs(total.x) >= kotlin.math.abs(total.y)
        // A mostly vertical drag outside fullscreen does nothing here; a tie between the axes
        // counts as horizontal.
        if (!dominantHorizontal && mode != ChartMode.FULLSCREEN) return
        // So vertical panning applies to every fullscreen vertical drag, and to a fullscreen
        // horizontal drag only when the price scale is already FREE; outside fullscreen it never
        // applies.
        val applyVertical =
            !(dominantHorizontal && (mode != ChartMode.FULLSCREEN || state.scaleMode != PriceScaleMode.FREE))
        if (applyVertical) {
            // Vertical panning switches to FREE from the range on screen.
            state.priceGestureActive = true
            state.enterFreeFromDisplayed()
        }
        // The slop distance already travelled is applied first so the chart lines up with the
        // finger.
        state.panBy(total.x)
        if (applyVertical) state.panPriceBy(total.y)
        // Set only on a real lift, so a lost pointer or a hand-off to two fingers never flings.
        var moved = false
        while (true) {
            val event = awaitPointerEvent()
            if (event.pressedCount >= 2) {
                event.consumeAll()
                state.priceGestureActive = false
                // The second finger arrived mid-pan: hand the whole gesture to
                // the transform loop.
                transformGesture()
                return
            }
            // The pan finger missing from an event ends the gesture without a fling.
            val change = event.find(id) ?: break
            if (!change.pressed) {
                // Only a release flings; a lost pointer stops dead. The lift counts as the last
                // sample, so a finger held still before lifting flings at the speed it has then.
                moved = true
                velocity.addPosition(change.uptimeMillis, change.position)
                change.consume()
                break
            }
            val delta = change.position - change.previousPosition
            state.panBy(delta.x)
            if (applyVertical) state.panPriceBy(delta.y)
            velocity.addPosition(change.uptimeMillis, change.position)
            change.consume()
        }
        state.priceGestureActive = false
        if (moved) {
            // The fling's vertical speed is zeroed when vertical panning was off, so it cannot
            // move price.
            val v = velocity.calculateVelocity()
            state.fling(v.x, if (applyVertical) v.y else 0f)
        }
    }

    // --- Two fingers on the plot: zoom + pan, simultaneously. Works with one
    //     finger lifted or held down mid-gesture too. ---

    private suspend fun AwaitPointerEventScope.transformGesture() {
        // The frame is read once, so dp values and plotRight stay fixed for the whole pinch.
        val f = frame
        state.pinching = true
        try {
            while (true) {
                val event = awaitPointerEvent()
                // Counts only pressed pointers: 0 ends, 1 pans horizontally with the finger left
                // down, 2 or more use the first two pressed pointers.
                when (event.pressedCount) {
                    0 -> break
                    1 -> {
                        // A single remaining finger pans time only and never zooms.
                        val only = event.firstPressed() ?: break
                        state.panBy(only.position.x - only.previousPosition.x)
                        only.consume()
                    }
                    else -> {
                        val currentA = event.nthPressed(0) ?: break
                        val currentB = event.nthPressed(1) ?: break
                        // Spans and center come from each pointer's current and previous
                        // positions, so every event applies only the change since the last one.
                        val dx = abs(currentA.position.x - currentB.position.x)
                        val dy = abs(currentA.position.y - currentB.position.y)
                        val priorDx = abs(currentA.previousPosition.x - currentB.previousPosition.x)
                        val priorDy = abs(currentA.previousPosition.y - currentB.previousPosition.y)
                        val centerX = (currentA.position.x + currentB.position.x) / 2f
                        val priorCenterX = (currentA.previousPosition.x + currentB.previousPosition.x) / 2f
                        // A fullscreen pinch counts as vertical when the vertical span changed
                        // more than twice as much as the horizontal one and the prior vertical
                        // span exceeds f.dp(MIN_SPAN_DP); e.g. dy going 100 to 120 with dx going
                        // 50 to 55 is vertical.
                        val fullscreenVertical =
                            mode == ChartMode.FULLSCREEN &&
                                abs(dy - priorDy) > abs(dx - priorDx) * 2f &&
                                priorDy > f.dp(MIN_SPAN_DP)
                        if (fullscreenVertical) {
                            // Vertical pinch scales price in FREE, starting
                            // from the range on screen.
                            state.enterFreeFromDisplayed()
                            val low = state.freeLowState.doubleValue
                            val high = state.freeHighState.doubleValue
                            // The factor is prior span over new span, clamped to 0.5..2: spreading
                            // fingers from 100 to 120 passes about 0.833.
                            if (!low.isNaN() && dy > 0f) {
                                state.scalePriceFrom(
                                    low,
                                    high,
                                    (priorDy / dy).toDouble().coerceIn(0.5, 2.0),
                                )
                            }
                        } else {
                            // Ratios need a minimum prior span on their own
                            // axis; smaller spans use the distance between the
                            // fingers instead.
                            val ratio =
                                if (priorDx > f.dp(MIN_SPAN_DP)) {
                                    // e.g. priorDx 100 and dx 110 give ratio 1.1.
                                    dx / priorDx
                                } else {
                                    // With a too-small horizontal span, the straight-line distance
                                    // is used: prior (3, 40) to now (3, 44) is about 40.11 to
                                    // 44.10, a ratio of 1.1.
                                    val priorDistance = hypot(priorDx.toDouble(), priorDy.toDouble()).toFloat()
                                    if (priorDistance > 0f) {
                                        hypot(dx.toDouble(), dy.toDouble()).toFloat() / priorDistance
                                    } else {
                                        1f
                                    }
                                }
                            // Clamped so a single jumpy event cannot zoom more than 2x either way.
                            val factor = ratio.coerceIn(0.5f, 2f)
                            // The zoom anchor is the fingers' center, kept inside the plot.
                            if (factor != 1f) state.zoomBy(factor, centerX.coerceIn(0f, f.plotRight))
                        }
                        // Pan follows the movement of the fingers' center.
                        state.panBy(centerX - priorCenterX)
                        event.consumeAll()
                    }
                }
            }
        } finally {
            // Runs on every exit, including cancellation, so the pinching flag never stays set.
            state.pinching = false
        }
    }

    // --- Drag for a handler that a layer returned from its hit test. ---

    private suspend fun AwaitPointerEventScope.handlerDrag(
        handler: ChartPointerHandler,
        id: PointerId,
        start: Offset,
        alreadyMoved: Boolean,
    ) {
        // Only a long press arrives with alreadyMoved false; drags arrive already past slop.
        if (!alreadyMoved) {
            // A lift before touch slop is a tap on the handler; only
            // slop-sized movement starts the drag.
            val slop = viewConfiguration.touchSlop
            var total = Offset.Zero
            while (true) {
                val event = awaitPointerEvent()
                val change = event.find(id)
                if (change == null) {
                    handler.onDragCancel()
                    return
                }
                change.consume()
                if (!change.pressed) {
                    handler.onTap()
                    return
                }
                total += change.position - change.previousPosition
                if (total.getDistance() > slop) break
            }
        }
        // start is the down position for a long press and the slop-crossing position for a drag.
        handler.onDragStart(start)
        while (true) {
            val event = awaitPointerEvent()
            val change = event.find(id)
            if (change == null) {
                handler.onDragCancel()
                return
            }
            // A lift ends the drag normally; a lost pointer above reports onDragCancel instead.
            if (!change.pressed) {
                change.consume()
                handler.onDragEnd()
                return
            }
            // Handlers receive absolute positions, not deltas.
            handler.onDrag(change.position)
            change.consume()
        }
    }

    // --- Right price axis: vertical drag scales in FREE, double-tap resets
    //     autoscale. ---

    private suspend fun AwaitPointerEventScope.priceAxisGesture(down: PointerInputChange) {
        val f = frame
        // A touch on the axis beside no pane does nothing.
        val pane = f.paneAt(down.position.y) ?: return
        // A fresh tracker is passed because no fling follows an axis gesture.
        val outcome = awaitOutcome(down, VelocityTracker())
        when (outcome.kind) {
            // Only the main pane's price axis reacts; taps and drags on sub-pane axes are ignored,
            // though two fingers still pinch.
            Kind.TAP -> if (pane.kind == PaneKind.MAIN) {
                // A tap on the auto pill returns to autoscale.
                val pill = f.autoPillBottom
                // The pill is hit-tested on its vertical span alone, anywhere across the axis
                // strip.
                if (f.autoPillVisible && down.position.y in f.autoPillTop..pill) {
                    state.setAutoScale()
                    return
                }
                // A tap on an off-range tag brings that price into view.
                val revealed = renderer.priceAxis.offRangeTagAt(down.position.y)
                if (!revealed.isNaN()) {
                    state.revealPrice(revealed)
                    return
                }
                // Double-tap the axis: back to autoscale.
                val second = awaitSecondDown() ?: return
                // As on the plot, a second touch farther than the minimum touch target width
                // starts a new gesture instead of a double tap.
                if ((second.position - down.position).getDistance() >
                    viewConfiguration.minimumTouchTargetSize.width.toPx()
                ) {
                    handleDown(second)
                } else {
                    second.consume()
                    awaitRelease(second.id)
                    state.setAutoScale()
                }
            }
            Kind.LONG_PRESS,
            Kind.DRAG,
            -> if (pane.kind == PaneKind.MAIN) {
                // Flags the active price gesture while the drag lasts; cleared after the loop.
                state.priceGestureActive = true
                state.enterFreeFromDisplayed() // vertical scaling is a FREE-mode act
                val low = state.freeLowState.doubleValue
                val high = state.freeHighState.doubleValue
                // The slop distance already moved is counted so the scale picks up where
                // classification left off.
                var total = outcome.total.y
                val scale = f.dp(AXIS_DRAG_SCALE_DP)
                if (!low.isNaN()) {
                    // The factor is exp(total / scale) from the range captured at the start: total
                    // 0 gives 1, total equal to scale gives about 2.718 and total equal to -scale
                    // about 0.368, so dragging back returns exactly to the start.
                    state.scalePriceFrom(low, high, exp((total / scale).toDouble()))
                }
                // A NaN low means there is no range to scale, so the loop only tracks the finger
                // until lift.
                while (true) {
                    val event = awaitPointerEvent()
                    val change = event.find(down.id) ?: break
                    change.consume()
                    if (!change.pressed) break
                    total += change.position.y - change.previousPosition.y
                    if (!low.isNaN()) {
                        // Exponential from the original range.
                        state.scalePriceFrom(low, high, exp((total / scale).toDouble()))
                    }
                }
                state.priceGestureActive = false
            }
            Kind.MULTI -> transformGesture()
            Kind.CANCEL -> Unit
        }
    }

    // --- Bottom time axis: horizontal drag scales bar spacing. ---

    private suspend fun AwaitPointerEventScope.timeAxisGesture(down: PointerInputChange) {
        val f = frame
        val outcome = awaitOutcome(down, VelocityTracker())
        when (outcome.kind) {
            Kind.LONG_PRESS,
            Kind.DRAG,
            -> {
                // Captured once so every step is relative to the spacing when the drag began.
                val startSpacing = state.spacingState.floatValue
                var total = outcome.total.x
                val scale = f.dp(AXIS_DRAG_SCALE_DP)
                // Exponential from the original spacing: rightward expands the
                // bars around the right edge, leftward squeezes them.
                zoomTo(exp((total / scale).toDouble()).toFloat() * startSpacing)
                // Same curve as the price axis: total equal to scale multiplies the start spacing
                // by about 2.718, minus scale by about 0.368.
                while (true) {
                    val event = awaitPointerEvent()
                    val change = event.find(down.id) ?: break
                    change.consume()
                    if (!change.pressed) break
                    total += change.position.x - change.previousPosition.x
                    zoomTo(exp((total / scale).toDouble()).toFloat() * startSpacing)
                }
            }
            Kind.MULTI -> transformGesture()
            // A tap on the time axis does nothing.
            Kind.TAP, Kind.CANCEL -> Unit
        }
    }

    /**
     * Turns an absolute target spacing into the relative factor zoomBy needs: with current spacing
     * 12 and target 27.18, it calls zoomBy(2.265) anchored at the plot's right edge.
     */
    private fun zoomTo(spacing: Float) {
        val current = state.spacingState.floatValue
        // A zero or negative current spacing would divide badly, so no zoom happens then.
        if (current > 0f) state.zoomBy(spacing / current, frame.plotRight)
    }

    // --- Pane separators: drag resizes the panes around the seam, double-tap
    //     resets every pane to its default weight. ---

    private fun separatorAt(y: Float): Int {
        // The band is centered on each pane's bottom edge; the last pane's bottom is not a seam.
        val f = frame
        val half = f.dp(SEPARATOR_BAND_DP) / 2f
        // Returns the first matching seam, so where two bands overlap the upper seam wins.
        for (i in 0 until f.paneCount - 1) {
            if (kotlin.math.abs(y - f.panes[i].bottom) <= half) return i
        }
        return -1
    }

    /**
     * Drag moves the chosen seam by the total vertical distance from the down, applied to the
     * heights and weights captured here, and the final weights are reported once on lift;
     * activeSeparator marks the seam as active for the whole gesture.
     */
    private suspend fun AwaitPointerEventScope.separatorGesture(down: PointerInputChange, separator: Int) {
        val f = frame
        // Fills heights in place and returns how many panes it wrote.
        val n = renderer.currentHeights(heights)
        val weights = renderer.currentWeights()
        // Copied because the renderer's array may change while the drag writes new weights into
        // state.
        for (i in 0 until n) startWeights[i] = weights[i]
        // Set before classifying, so the seam shows as active during the press too.
        state.activeSeparator.intValue = separator
        down.consume()
        // The down was already consumed, so a drag here does not also reach other handlers.
        try {
            val outcome = awaitOutcome(down, VelocityTracker())
            when (outcome.kind) {
                Kind.TAP -> {
                    // Double tap => reset every pane to its default share.
                    val second = awaitSecondDown()
                    if (second != null) {
                        // The double tap only has to land within the full band height of the first
                        // tap's y; horizontal distance does not matter.
                        if (kotlin.math.abs(second.position.y - down.position.y) <= f.dp(SEPARATOR_BAND_DP)) {
                            second.consume()
                            awaitRelease(second.id)
                            // Weights are keyed by pane id, each set to ChartPanes.defaultWeight
                            // for that id.
                            val reset = HashMap<String, Float>()
                            for (i in 0 until n) {
                                val id = f.panes[i].id
                                reset[id] = ChartPanes.defaultWeight(f.panes[i].id)
                            }
                            state.paneWeightsState.value = reset
                            f.callbacks.onPaneWeights(reset)
                        } else {
                            // A second tap away from the seam starts a fresh
                            // gesture.
                            handleDown(second)
                        }
                    }
                }
                Kind.LONG_PRESS,
                Kind.DRAG,
                -> {
                    var total = outcome.total.y
                    applySeparator(separator, n, total)
                    while (true) {
                        val event = awaitPointerEvent()
                        val change = event.find(down.id) ?: break
                        change.consume()
                        if (!change.pressed) break
                        total += change.position.y - change.previousPosition.y
                        applySeparator(separator, n, total)
                    }
                    // Reports whatever weights state holds after the drag; a drag that never
                    // applied reports nothing new only if state is null.
                    state.paneWeightsState.value?.let { f.callbacks.onPaneWeights(it) }
                }
                Kind.MULTI, Kind.CANCEL -> Unit
            }
        } finally {
            // Clears the active seam on every exit, including cancellation.
            state.activeSeparator.intValue = -1
        }
    }

    /**
     * Recomputes all pane weights from the drag start for a seam moved by total pixels, writes
     * them to newWeights and publishes them as a fresh map in state.
     */
    private fun applySeparator(
        separator: Int,
        n: Int,
        total: Float,
    ) {
        val f = frame
        // Always passes the start snapshots, so results do not build up rounding error across
        // moves.
        PaneLayout.dragSeparator(
            heights,
            startWeights,
            n,
            separator,
            total,
            f.dp(56f),
            0.45f,
            newWeights,
        )
        // A fresh map per move, so the state value is replaced rather than changed in place.
        val map = HashMap<String, Float>(n * 2)
        for (i in 0 until n) map[f.panes[i].id] = newWeights[i]
        state.paneWeightsState.value = map
    }

    // --- Registered layers: hit-tested in reverse order (topmost first).
    //     In the ticket, layers at zIndex 100 take no touches. ---

    private fun hitLayers(position: Offset): ChartPointerHandler? {
        // In the ticket, layers whose zIndex is exactly 100 are skipped; the rest are tested in
        // the same top-first order.
        if (mode == ChartMode.TICKET) {
            for (i in layers.indices.reversed()) {
                if (layers[i].zIndex == ChartLayer.Z_DRAWINGS) continue
                layers[i].hitTest(position, frame)?.let { return it }
            }
            return null
        }
        // The first handler returned wins; lower layers are never asked.
        for (i in layers.indices.reversed()) {
            layers[i].hitTest(position, frame)?.let { return it }
        }
        return null
    }

    /**
     * Returns null if no new down arrives within the double-tap timeout; the default
     * requireUnconsumed skips downs already taken elsewhere.
     */
    private suspend fun AwaitPointerEventScope.awaitSecondDown(): PointerInputChange? =
        withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
            awaitFirstDown()
        }

    /**
     * Consumes every change of that pointer until it lifts or disappears.
     */
    private suspend fun AwaitPointerEventScope.awaitRelease(id: PointerId) {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.find(id) ?: return
            change.consume()
            if (!change.pressed) return
        }
    }

    /**
     * Linear search; events carry only a few changes.
     */
    private fun PointerEvent.find(id: PointerId): PointerInputChange? {
        for (change in changes) {
            if (change.id == id) return change
        }
        return null
    }

    /**
     * Counts pointers still down in this event, including one that just pressed.
     */
    private val PointerEvent.pressedCount: Int
        get() {
            var count = 0
            for (change in changes) if (change.pressed) count++
            return count
        }

    private fun PointerEvent.firstPressed(): PointerInputChange? = nthPressed(0)

    /**
     * Zero-based, in the order of the event's changes list; null when fewer than n + 1 pointers
     * are pressed.
     */
    private fun PointerEvent.nthPressed(n: Int): PointerInputChange? {
        var seen = 0
        for (change in changes) {
            if (!change.pressed) continue
            if (seen == n) return change
            seen++
        }
        return null
    }

    /**
     * Used where a whole event belongs to the current gesture, so no other handler acts on any of
     * its pointers.
     */
    private fun PointerEvent.consumeAll() {
        for (change in changes) change.consume()
    }

    /**
     * The result of awaitOutcome; each handler reacts to a different subset.
     */
    private enum class Kind { TAP, LONG_PRESS, DRAG, MULTI, CANCEL }

    /**
     * total is the summed movement during classification and position is the last position seen.
     */
    private class Outcome(
        val kind: Kind,
        val total: Offset,
        val position: Offset,
    )

    private companion object {
        /**
         * A fixed timeout, not the platform long-press timeout.
         */
        const val LONG_PRESS_MS = 350L
        /**
         * Minimum spacing between crosshair scrub ticks.
         */
        const val TICK_INTERVAL_MS = 50L
        // Touch band around a pane separator.
        const val SEPARATOR_BAND_DP = 24f
        // Crosshair price magnet band.
        const val MAGNET_DP = 24f
        // Axis drag sensitivity; both axes use the same scale.
        const val AXIS_DRAG_SCALE_DP = 200f
        /**
         * Smallest prior finger span on one axis for which that axis's change ratio is trusted.
         */
        const val MIN_SPAN_DP = 16f

        /** The legend band that takes a plain plot tap. */
        const val LEGEND_BAND_DP = 48f

        /** The crosshair ruler grab target. */
        const val RULER_TOUCH_DP = 48f
    }
}
