/*
 * Collects every price that should be marked on a pane's price axis into fixed parallel arrays,
 * then lays the marks out and draws them. draw starts each pane with an empty list and records the
 * crosshair, ask, bid and newest indicator values. Layers add their own tags by calling back into
 * add. Every record then goes to the pane's label placer, and the grid labels that the placed tags
 * don't block are drawn before the visible tags. beginFrame clears the off-range hit list that
 * offRangeTagAt searches and should run once per frame before the panes, or old entries linger and
 * new ones are dropped once the list is full.
 */
package com.brinolix.client.core.chart.axis

import android.graphics.Canvas
import android.graphics.Paint

import com.brinolix.client.core.chart.PriceScaleMode
import com.brinolix.client.core.chart.layer.AxisTagSink
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.PaneFrame
import com.brinolix.client.core.chart.render.PaneKind
import com.brinolix.client.core.chart.render.TextBuffer
import com.brinolix.client.core.chart.render.fadeAlpha
import com.brinolix.client.core.chartmath.scale.PriceScaleMath
import com.brinolix.client.core.chartmath.scale.PriceTransform

import kotlin.math.abs

/**
 * Draws the price axis: the tick labels and one tag per value that wants a place on the axis — the
 * crosshair, the live bid and ask, indicator values and tags from the layers. All tags go through the
 * pane's label placer.
 *
 * Off-range tags are pinned to the pane edge with a direction arrow and drawn faded.
 */
class PriceAxisRenderer : AxisTagSink {

    /**
     * All sizes are in dp and are turned into pixels through frame.dp when they are used.
     */
    companion object {
        const val TAG_HEIGHT_DP = 18f
        const val BID_COUNTDOWN_HEIGHT_DP = 32f
        const val PILL_HEIGHT_DP = 24f
        private const val TERMINAL_TAG_RADIUS_DP = 1f
        const val TAG_RADIUS_DP = 4f
        const val TAG_GAP_DP = 2f
        const val LABEL_HEIGHT_DP = 14f
        const val MAX_PUSH_DP = 24f
        const val PILL_MARGIN_DP = 4f
        const val TEXT_PADDING_DP = 6f
        private const val LEADER_DP = 4f
        /**
         * Applied through fadeAlpha to both the fill and the text colour of tags pinned to a pane
         * edge.
         */
        private const val OFF_RANGE_ALPHA = 0.70f

        /** Maximum number of tags per pane and frame. */
        private const val CAPACITY = 48

        /**
         * A tag's kind chooses its height, its placement direction and how the crosshair value is
         * formatted; tags from layers are KIND_OTHER.
         */
        private const val KIND_OTHER = 0
        private const val KIND_CROSSHAIR = 1
        private const val KIND_ASK = 2
        private const val KIND_BID = 3

        /** An indicator's current value at its series colour. */
        private const val KIND_INDICATOR = 4
    }

    // Tag records, allocated once and reused every frame.
    private val prices = DoubleArray(CAPACITY)
    /**
     * Every array is indexed by record number, 0 until count; exactY is the unclamped screen y
     * from the pane mapping.
     */
    private val exactY = FloatArray(CAPACITY)
    private val priorities = IntArray(CAPACITY)
    private val fills = IntArray(CAPACITY)
    private val textColors = IntArray(CAPACITY)
    private val labels = arrayOfNulls<String>(CAPACITY)
    private val kinds = IntArray(CAPACITY)
    /**
     * -1 when the price maps above the pane top, 1 below its bottom, 0 inside.
     */
    private val offRange = IntArray(CAPACITY)
    /**
     * Slot returned by the label placer; a negative slot means the tag was not placed.
     */
    private val slots = IntArray(CAPACITY)
    private val heights = FloatArray(CAPACITY)

    /** Screen extents of the off-range tags drawn on the main pane since [beginFrame], for [offRangeTagAt]. */
    private val hitTop = FloatArray(CAPACITY)
    private val hitBottom = FloatArray(CAPACITY)
    private val hitPrice = DoubleArray(CAPACITY)
    /**
     * hitCount spans all panes since beginFrame, while count is reset for each pane in draw.
     */
    private var hitCount = 0
    private var count = 0
    /**
     * Set by draw; until the first draw, record ignores every call.
     */
    private var pane: PaneFrame? = null
    private val text = TextBuffer()

    /** Second text buffer for the bid countdown row. */
    private val countdownText = TextBuffer(24)

    /** Price of the off-range tag at [y], or NaN. */
    fun offRangeTagAt(y: Float): Double {
        // Linear scan in drawing order; the first tag whose extent contains y wins.
        for (i in 0 until hitCount) if (y >= hitTop[i] && y <= hitBottom[i]) return hitPrice[i]
        return Double.NaN
    }

    fun beginFrame() {
        hitCount = 0
    }

    /**
     * The text argument is a colour, stored as the tag's text colour.
     */
    override fun add(price: Double, priority: Int, fill: Int, text: Int, label: String?) {
        record(price, priority, fill, text, label, KIND_OTHER)
    }

    private fun record(price: Double, priority: Int, fill: Int, text: Int, label: String?, kind: Int) {
        // Once 48 tags are held, and for NaN prices, further calls are dropped without notice.
        val p = pane ?: return
        if (count >= CAPACITY || price.isNaN()) return
        prices[count] = price
        priorities[count] = priority
        fills[count] = fill
        textColors[count] = text
        labels[count] = label
        kinds[count] = kind
        // Example: if the price maps to y 40 and the pane starts at y 60, the tag counts as
        // off-range above.
        val y = p.mapping.y(price)
        exactY[count] = y
        offRange[count] = when {
            y < p.top -> -1
            y > p.bottom -> 1
            else -> 0
        }
        count++
    }

    fun draw(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, layers: List<ChartLayer>, countdownMs: Long) {
        // The pane must be stored before any record call, since record maps prices through it.
        this.pane = pane
        count = 0
        val theme = frame.theme

        frame.crosshair?.let { c ->
            if (c.paneId == pane.id) {
                // Priorities handed to the placer are 0 for the crosshair, 1 ask, 2 bid and 7 for
                // indicator values.
                record(c.price, priority = 0, fill = theme.crosshairLabelBg, text = theme.crosshairLabelText, label = null, kind = KIND_CROSSHAIR)
            }
        }
        val q = frame.quote
        if (pane.kind == PaneKind.MAIN && q != null) {
            // The ask is marked only when the ask line is switched on; the bid is always marked on
            // the main pane while a quote exists.
            if (frame.model.display.askLine) record(q.ask, priority = 1, fill = theme.upFill, text = theme.onFill, label = null, kind = KIND_ASK)
            record(q.bid, priority = 2, fill = theme.downFill, text = theme.onFill, label = null, kind = KIND_BID)
        }
        if (frame.model.display.indicatorValuesOnScale) collectIndicatorValues(frame, pane)
        for (layer in layers) layer.collectAxisTags(frame, pane, this)

        val tagHeight = frame.dp(TAG_HEIGHT_DP)
        // Keep tags clear of the auto pill at the bottom of the main pane.
        val pillReserve = if (pane.kind == PaneKind.MAIN && frame.autoPillVisible) frame.dp(BID_COUNTDOWN_HEIGHT_DP) else 0f
        val lp = pane.tags
        // The placer gets the usable band, the gap between tags and how far it may push a tag from
        // its desired position.
        lp.reset(pane.top, pane.bottom - pillReserve, frame.dp(TAG_GAP_DP), frame.dp(MAX_PUSH_DP))
        for (i in 0 until count) {
            // The bid tag is two rows high while a countdown is shown.
            val expanding = kinds[i] == KIND_BID && countdownMs >= 0L
            heights[i] = if (expanding) frame.dp(BID_COUNTDOWN_HEIGHT_DP) else tagHeight
            // Off-range tags are placed at the pane edge they crossed.
            val desired = when (offRange[i]) {
                -1 -> pane.top
                1 -> pane.bottom
                else -> exactY[i]
            }
            slots[i] = lp.add(desired, heights[i], priorities[i], tagBend(kinds[i]))
        }
        // Layout runs only after every tag has been added, so positions account for all of them;
        // isVisible and center are read afterwards.
        lp.layout()

        // Grid labels are drawn after layout so blocks can see the placed tags, and before the
        // tags so tags paint over them.
        drawGridLabels(canvas, frame, pane)
        for (i in 0 until count) {
            val slot = slots[i]
            if (slot < 0 || !lp.isVisible(slot)) continue
            drawTag(canvas, frame, pane, i, lp.center(slot), countdownMs)
        }
    }

    /** Placement direction handed to the label placer: bid 1, ask -1, everything else 0. */
    private fun tagBend(kind: Int): Int = when (kind) {
        KIND_BID -> 1
        KIND_ASK -> -1
        else -> 0
    }

    /**
     * Records the newest value of each visible plot in the pane, in its series colour. NaN values are
     * dropped by [record].
     */
    private fun collectIndicatorValues(frame: ChartFrame, pane: PaneFrame) {
        val panel = pane.model ?: return
        // Example: with 100 bars the newest index is 99, and a plot shifted by 2 reads its value
        // at 97.
        val newest = frame.size - 1
        if (newest < 0) return
        for (series in panel.series) {
            for (plot in series.plots) {
                if (!plot.visible) continue
                val value = plot.source.valueAt(plot.plotIndex, newest - plot.shift)
                if (value.isNaN()) continue
                val fill = frame.theme.color(plot.color)
                record(value, priority = 7, fill = fill, text = frame.theme.onColor(fill), label = null, kind = KIND_INDICATOR)
            }
        }
    }

    private fun drawGridLabels(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        val paint = frame.paints.number
        // The terminal look uses the stronger axis text colour.
        paint.color = if (frame.model.display.terminalLook) frame.theme.axisTextStrong else frame.theme.axisText
        val half = frame.dp(LABEL_HEIGHT_DP) / 2f
        val margin = frame.dp(TAG_GAP_DP)
        val x = frame.plotRight + frame.dp(TEXT_PADDING_DP)
        val ticks = pane.ticks
        val lp = pane.tags
        // In the terminal look, a fixed-range indicator pane that is tall enough keeps its end labels
        // inside the pane.
        val railed = frame.model.display.terminalLook && pane.kind == PaneKind.INDICATOR &&
            pane.model?.fixedRange != null && pane.bottom - pane.top > 4f * half
        for (i in 0 until ticks.count) {
            // When railed, y is clamped to half a label inside each edge; in a pane from 0 to 100
            // with half 7, a tick at y 2 moves to 7 and so passes the check below.
            val y = pane.mapping.y(ticks.prices[i]).let { if (railed) it.coerceIn(pane.top + half, pane.bottom - half) else it }
            // Skip labels that would reach outside the pane.
            if (y - half < pane.top || y + half > pane.bottom) continue
            // Skip a grid label rather than stacking it onto a tag.
            if (lp.blocks(y - half, y + half, margin)) continue
            drawAxisValue(canvas, frame, pane, ticks.labels[i], ticks.decimals, x, y, paint)
        }
    }

    private fun drawAxisValue(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, value: Double, decimals: Int, x: Float, y: Float, paint: Paint) {
        text.clear()
        // Volume panes use compact numbers; every other pane prints the price with the tick
        // decimals.
        if (pane.kind == PaneKind.VOLUME) text.compact(value) else {
            // A percent transform on the main pane shows signed percentages.
            if (pane.kind == PaneKind.MAIN && frame.model.display.transform == PriceTransform.PERCENT) text.signed(value, decimals).append('%') else text.price(value, decimals)
        }
        text.draw(canvas, x, y + frame.paints.numberCenterOffset, paint)
    }

    private fun drawTag(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, i: Int, center: Float, countdownMs: Long) {
        val paints = frame.paints
        val clamped = offRange[i] != 0
        // Pinned tags are faded with OFF_RANGE_ALPHA; tags inside the range keep full opacity.
        val alpha = if (clamped) OFF_RANGE_ALPHA else 1f
        // Off-range tags get an arrow pointing towards the price.
        text.clear()
        // An up arrow marks a price above the pane and a down arrow one below it.
        if (clamped) text.append(if (offRange[i] < 0) '▲' else '▼').append(' ')
        labels[i]?.let { text.append(it).append(' ') }
        if (kinds[i] == KIND_CROSSHAIR && pane.kind == PaneKind.MAIN) {
            // The crosshair tag follows the axis transform.
            val transform = frame.model.display.transform
            if (transform == PriceTransform.PERCENT || transform == PriceTransform.INDEXED_100) {
                // Transformed crosshair values are always shown with two decimals, whatever the
                // pane's decimals.
                val shown = PriceScaleMath.labelValue(prices[i], transform, frame.transformBase)
                if (transform == PriceTransform.PERCENT) text.signed(shown, 2).append('%') else text.price(shown, 2)
            } else {
                text.price(prices[i], pane.decimals)
            }
        } else if (pane.kind == PaneKind.VOLUME) text.compact(prices[i]) else text.price(prices[i], pane.decimals)

        val pad = frame.dp(TEXT_PADDING_DP)
        val textWidth = text.width(paints.number)
        // The bid tag shows the countdown in a second row.
        val expanded = kinds[i] == KIND_BID && countdownMs >= 0L
        if (expanded) countdownText.clear().countdown(countdownMs)
        // The tag is as wide as its wider row, so the countdown can widen the bid tag.
        val width = maxOf(textWidth, if (expanded) countdownText.width(paints.number) else 0f)
        // In the terminal look tags span from the plot edge to the chart edge.
        val terminal = frame.model.display.terminalLook
        val natural = width + 2 * pad
        // Tags are right-aligned to the chart edge and are never narrower than the axis, or in the
        // terminal look the whole strip right of the plot.
        val tagWidth = if (terminal) maxOf(frame.width - frame.plotRight, natural) else maxOf(frame.axisWidth, natural)
        val right = frame.width
        val left = right - tagWidth
        val height = heights[i]
        val top = center - height / 2f

        val fill = fadeAlpha(fills[i], alpha)
        val textColor = fadeAlpha(textColors[i], alpha)

        // A leader line joins the exact price to the tag only when the placer moved an in-range
        // tag by more than half a pixel.
        if (!clamped && abs(center - exactY[i]) > 0.5f) {
            paints.hairline.color = fill
            canvas.drawLine(frame.plotRight - frame.dp(LEADER_DP), exactY[i], left, center, paints.hairline)
        }

        paints.fill.color = fill
        // The terminal look uses a near-square corner.
        val radius = frame.dp(if (terminal) TERMINAL_TAG_RADIUS_DP else TAG_RADIUS_DP)
        paints.rect.set(left, top, right, top + height)
        canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)

        paints.number.color = textColor
        if (expanded) {
            // Price on the upper row, countdown on the lower one.
            val half = height / 2f
            // Rows sit at one and three quarters of the height, each nudged 1dp toward the middle;
            // at 32dp they fall 9dp and 23dp below the top.
            text.draw(canvas, left + pad, top + half / 2f + paints.numberCenterOffset + frame.dp(1f), paints.number)
            countdownText.draw(canvas, left + pad, top + 1.5f * half + paints.numberCenterOffset - frame.dp(1f), paints.number)
        } else {
            text.draw(canvas, left + pad, center + paints.numberCenterOffset, paints.number)
        }

        // Only off-range tags on the main pane are stored for hit testing, up to the array size.
        if (clamped && pane.kind == PaneKind.MAIN && hitCount < hitTop.size) {
            hitTop[hitCount] = top
            hitBottom[hitCount] = top + height
            hitPrice[hitCount] = prices[i]
            hitCount++
        }
    }

    // -- auto-scale pill --------------------------------------------------------------------------

    /** Draws the auto-scale pill at the bottom of the main pane while the price scale is free. */
    fun drawAutoPill(canvas: Canvas, frame: ChartFrame) {
        val main = frame.main
        // Outside the free scale mode nothing is drawn and the stored pill extents are left as
        // they were.
        if (frame.state.scaleMode != PriceScaleMode.FREE) return
        val paints = frame.paints
        val bottom = main.bottom - frame.dp(PILL_MARGIN_DP)
        val top = bottom - frame.dp(PILL_HEIGHT_DP)
        val left = frame.plotRight + frame.dp(PILL_MARGIN_DP)
        val right = frame.width - frame.dp(PILL_MARGIN_DP)
        paints.fill.color = frame.theme.warningContainer
        paints.rect.set(left, top, right, bottom)
        // A radius of half the height gives fully rounded ends.
        val radius = (bottom - top) / 2f
        canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)
        paints.label.color = frame.theme.warning
        val s = frame.strings.auto
        canvas.drawText(s, (left + right - paints.label.measureText(s)) / 2f, (top + bottom) / 2f + paints.labelCenterOffset, paints.label)
        // The frame keeps the pill's top and bottom from the last time it was drawn.
        frame.autoPillTop = top
        frame.autoPillBottom = bottom
    }
}
