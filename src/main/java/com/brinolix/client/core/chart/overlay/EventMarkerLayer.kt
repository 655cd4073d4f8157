/*
 * Draws economic-event diamonds in the main pane and turns taps on them into selections. Each
 * drawTop pass empties and refills parallel hit arrays for the diamonds it actually drew, so
 * hitTest and the tooltip see only the latest frame, and hitTest is only useful after a draw.
 * Selection is matched against frame.state.selectedObjectId, and SelectHandler sets that id so the
 * next frame draws the line, halo and tooltip.
 */
package com.brinolix.client.core.chart.overlay

import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.core.graphics.withClip
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.layer.ChartPointerHandler
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.fadeAlpha
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Reported economic events: impact-tinted diamonds stacked upward from the
 * bottom of the main pane. Events closer together than one diamond plus gap
 * stack into the next slot, up to [MAX_STACK]. The selected event gets a
 * dashed full-height line, a faded halo behind its diamond, and a tooltip
 * with its title and detail lines. Tap hit-testing lives in the layer.
 */
class EventMarkerLayer : ChartLayer {
    override val zIndex = Z_EVENTS

    // Per-frame hit arrays (reused; count, not .size, bounds every read).
    private val ids = arrayOfNulls<String>(CAPACITY)
    /**
     * Position of each drawn diamond in frame.live.events, so the tooltip can fetch the event for
     * a hit slot.
     */
    private val eventIndex = IntArray(CAPACITY)
    private val xs = FloatArray(CAPACITY)
    private val ys = FloatArray(CAPACITY)
    /**
     * Number of valid hit slots from the last draw; at 0, hitTest returns null.
     */
    private var count = 0

    override fun drawTop(canvas: Canvas, frame: ChartFrame) {
        // Reset before any early return so an empty, barless or TICKET-mode frame leaves no stale
        // hit targets.
        count = 0
        val events = frame.live.events
        val bars = frame.model.bars
        if (events.isEmpty() || bars.size == 0 || frame.mode == ChartMode.TICKET) return

        val size = frame.dp(EVENT_DP)
        val stackGap = frame.dp(GAP_DP)
        val dragged = frame.state.selectedObjectId

        var selectedSlot = -1
        var lastX = Float.NaN
        var slot = 0

        canvas.withClip(0f, frame.main.top, frame.plotRight, frame.main.bottom) {
            for (i in events.indices) {
                val event = events[i]
                // At most CAPACITY diamonds are recorded; later events are neither drawn nor
                // tappable.
                if (count == CAPACITY) break
                val position = frame.positionOfTime(event.timeMs)
                if (position.isNaN()) continue
                val x = frame.xOfPosition(position)
                // Allows one diamond size past either plot edge so partly visible diamonds still
                // draw under the clip.
                if (x < -size || x > frame.plotRight + size) continue
                // The cluster anchor lastX moves only when a slot-0 event starts a new cluster.
                // With size 18 and gap 6 (minGap 24), events at x 100, 110, 115, 122, 130 get
                // slots 0, 1, 2, 3, 0; the slot-3 event is skipped by the MAX_STACK check, but the
                // slot keeps counting until a far event resets it.
                slot = MarkerPlacement.eventSlot(lastX, x, size + stackGap, slot)
                if (slot == 0) lastX = x
                if (slot >= MAX_STACK) continue
                val y = MarkerPlacement.eventCenterY(frame.main.bottom, size, stackGap, slot)
                val color = colorOf(frame, event.impact)

                val isSelected = event.id == dragged
                if (isSelected) {
                    // Full-height dashed line through the selected event.
                    val paint = frame.paints.dashed
                    // The shared dashed paint gets the dot effect only for this line and has it
                    // removed right after, so later draws with that paint are not dotted.
                    paint.pathEffect = frame.paints.alertDots
                    paint.strokeWidth = frame.dp(1f)
                    paint.color = color
                    canvas.drawLine(x, frame.main.top, x, frame.main.bottom, paint)
                    paint.pathEffect = null
                    // Stores the hit slot, not the event index; this diamond fills slot count a
                    // few lines below.
                    selectedSlot = count
                }
                drawDiamond(canvas, frame, x, y, size, color, isSelected)
                ids[count] = event.id
                // Index into the event list, used to look up the tooltip's event.
                eventIndex[count] = i
                xs[count] = x
                ys[count] = y
                count++
            }
        }
        // Drawn after the loop so the tooltip lies above every diamond and outside the pane clip.
        if (selectedSlot >= 0) {
            val event = events.getOrNull(eventIndex[selectedSlot]) ?: return
            drawTooltip(canvas, frame, event, xs[selectedSlot], ys[selectedSlot], size)
        }
    }

    private fun colorOf(frame: ChartFrame, impact: ChartEventImpact): Int = when (impact) {
        ChartEventImpact.HIGH -> frame.theme.danger
        ChartEventImpact.MEDIUM -> frame.theme.warning
        ChartEventImpact.LOW -> frame.theme.textTertiary
    }

    /**
     * The halo circle has radius size, twice the diamond's half-diagonal, and is painted first so
     * the diamond covers its center; the background-colored outline separates overlapping
     * diamonds.
     */
    private fun drawDiamond(
        canvas: Canvas,
        frame: ChartFrame,
        x: Float,
        y: Float,
        size: Float,
        color: Int,
        selected: Boolean,
    ) {
        val paints = frame.paints
        val half = size / 2f
        if (selected) {
            paints.fill.color = fadeAlpha(color, HALO_ALPHA)
            canvas.drawCircle(x, y, size, paints.fill)
        }
        val path = paints.path
        path.reset()
        path.moveTo(x, y - half)
        path.lineTo(x + half, y)
        path.lineTo(x, y + half)
        path.lineTo(x - half, y)
        path.close()
        paints.fill.color = color
        canvas.drawPath(path, paints.fill)
        paints.outline.color = frame.theme.bg
        canvas.drawPath(path, paints.outline)
    }

    private fun drawTooltip(
        canvas: Canvas,
        frame: ChartFrame,
        event: ChartEvent,
        x: Float,
        y: Float,
        size: Float,
    ) {
        val paints = frame.paints
        val label = paints.label
        val number = paints.number
        val pad = frame.dp(PADDING_DP)
        val lineHeight = frame.dp(LINE_DP)
        val barW = frame.dp(BAR_DP)
        // Width is the widest of the title and detail lines plus padding on both sides and the
        // impact band; e.g. widest text 120 with pad 20 and band 6 gives 166.
        var width = label.measureText(event.title)
        for (i in event.lines.indices) width = max(width, number.measureText(event.lines[i]))
        width = width + pad * 2f + barW
        val margin = frame.dp(MARGIN_DP)
        // A tooltip wider than the plot cannot honor the margin on both edges;
        // the upper bound of coerceIn is kept at least at the margin so the
        // range never inverts.
        width = min(width, frame.plotRight - margin * 2f)
        // One pad split above and below plus one row per line; with pad 20, rows of 36 and two
        // detail lines, 20 + 108 = 128.
        val height = pad + lineHeight * (1 + event.lines.size)
        val left = (x - width / 2f).coerceIn(margin, max(margin, frame.plotRight - width - margin))
        // Sits one size above the diamond center; if that crosses the pane top it is pinned at the
        // top margin, even if it then covers the diamond.
        var top = y - size - height
        if (top < frame.main.top + margin) top = frame.main.top + margin

        paints.rect.set(left, top, left + width, top + height)
        // Tooltip face uses the crosshair label colors.
        val radius = frame.dp(RADIUS_DP)
        paints.fill.color = frame.theme.crosshairLabelBg
        canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)

        canvas.withClip(paints.rect) {
            // Impact band on the leading edge.
            paints.fill.color = colorOf(frame, event.impact)
            drawRect(left, top, left + barW, top + height, paints.fill)

            val textLeft = left + barW + pad
            // Center of the first row; each later row is one lineHeight lower, and the paint's
            // center offset turns a center into a baseline.
            val firstBaseline = top + pad / 2f + lineHeight / 2f
            label.color = frame.theme.crosshairLabelText
            drawText(event.title, textLeft, firstBaseline + paints.labelCenterOffset, label)
            number.color = frame.theme.crosshairLabelText
            for (i in event.lines.indices) {
                drawText(
                    event.lines[i],
                    textLeft,
                    firstBaseline + lineHeight * (i + 1) + paints.numberCenterOffset,
                    number,
                )
            }
        }
    }

    override fun hitTest(offset: Offset, frame: ChartFrame): ChartPointerHandler? {
        // Half the 32dp touch target in each direction.
        if (count == 0) return null
        val slop = frame.dp(TOUCH_DP) / 2f
        var best = -1
        var bestDistance = Float.MAX_VALUE
        for (i in 0 until count) {
            // Box test around each diamond; the nearest by |dx| + |dy| wins.
            val dx = abs(offset.x - xs[i])
            val dy = abs(offset.y - ys[i])
            if (dx > slop || dy > slop) continue
            val distance = dx + dy
            if (distance < bestDistance) {
                bestDistance = distance
                best = i
            }
        }
        // With no diamond inside the slop box, best stays -1 and getOrNull yields null, so the tap
        // is not claimed.
        val id = ids.getOrNull(best) ?: return null
        return SelectHandler(frame, id)
    }

    /**
     * Tap-only handler, since claimsDrag is false; a tap selects the event, clears the drawing
     * selection and reports the id, in that order.
     */
    private class SelectHandler(
        private val frame: ChartFrame,
        private val id: String,
    ) : ChartPointerHandler {
        override val claimsDrag = false

        override fun onTap() {
            frame.state.select(id)
            // Clears any drawing selection.
            frame.drawings?.select(null)
            frame.callbacks.onObjectTap(id)
        }
    }

    /**
     * Sizes are in dp and converted with frame.dp at draw time; MAX_STACK allows slots 0 through
     * 2.
     */
    private companion object {
        const val CAPACITY = 128
        const val MAX_STACK = 3
        const val EVENT_DP = 9f
        const val GAP_DP = 3f
        const val PADDING_DP = 10f
        const val LINE_DP = 18f
        const val BAR_DP = 3f
        const val RADIUS_DP = 8f
        const val MARGIN_DP = 4f
        const val TOUCH_DP = 32f
        const val HALO_ALPHA = 0.25f
        const val Z_EVENTS = 150
    }
}
