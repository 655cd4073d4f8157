/*
 * Holds the composed geometry of one drawing for the current viewport in arrays allocated once and
 * overwritten on each use. Calls must follow this order: begin stores the plot rectangle and
 * extend flags and clears results, then setAnchor fills anchor pixels and prices, then setTextBox
 * (text notes only, after anchor 0), then build. build composes lines, fib levels, the rectangle,
 * handles and clamped bounds for the current type and sets valid. handleAt and hitsBody then query
 * that result, and hitsBody reports no hit until a build has succeeded.
 */
package com.brinolix.client.core.chartmath.drawing

import com.brinolix.client.core.chartmath.scale.PriceMapping
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The composed geometry of ONE drawing at the CURRENT viewport, written into reused arrays.
 * Passed by reference — never a per-frame list. Only the fields of [type] are meaningful;
 * booleans declare what the last [build] produced.
 */
class DrawingShape {
    /**
     * Only begin changes the type; each build branches on it.
     */
    var type: DrawingType = DrawingType.TREND_LINE
        private set
    /**
     * Grows to the highest index passed to setAnchor plus one, and begin does not clear the
     * arrays. Setting only index 2 makes this 3, and slots 0 and 1 keep whatever was written there
     * before.
     */
    var anchorCount = 0
        private set
    /** Anchor pixels + prices, index-parallel; [anchorCount] declares how many are live. */
    val ax = FloatArray(MAX_ANCHORS)
    val ay = FloatArray(MAX_ANCHORS)
    val anchorPrice = DoubleArray(MAX_ANCHORS)

    /**
     * Each array holds one segment as x0, y0, x1, y1. line is the main line, the channel's first
     * edge or the fib-extension baseline. line2 is the channel's offset edge or the extension's
     * guide from anchor 1 to anchor 2. middle is the channel midline.
     */
    val line = FloatArray(4); val line2 = FloatArray(4); val middle = FloatArray(4)
    var hasLine = false
        private set
    var hasLine2 = false
        private set
    var hasMiddle = false
        private set
    /** Value, price and pixel Y per retained level, index-parallel; [levelCount] declares how many are live. */
    val levelValue = DoubleArray(16)
    val levelPrice = DoubleArray(16)
    val levelY = FloatArray(16)
    var levelCount = 0
        private set
    /** Horizontal span of the fib levels. */
    var levelLeft = 0f
        private set
    var levelRight = 0f
        private set
    /** Rectangle bounds. */
    var rectLeft = 0f
        private set
    var rectTop = 0f
        private set
    var rectRight = 0f
        private set
    var rectBottom = 0f
        private set
    /**
     * Four slots cover the rectangle's corners, the largest handle set any type builds.
     */
    val hx = FloatArray(MAX_HANDLES); val hy = FloatArray(MAX_HANDLES)
    var handleCount = 0
        private set
    /** Text box rect, placed at the first anchor. */
    var boxLeft = 0f
        private set
    var boxTop = 0f
        private set
    var boxRight = 0f
        private set
    var boxBottom = 0f
        private set

    /**
     * The plot rectangle given to begin; build uses it for clipping, full-width or full-height
     * lines, extended spans and the final bounds clamp.
     */
    var top = 0f
        private set
    var bottom = 0f
        private set
    var left = 0f
        private set
    var right = 0f
        private set
    /**
     * The envelope of everything the drawing produced, clamped into the plot rectangle by
     * computeBounds.
     */
    var boundsTop = 0f
        private set
    var boundsBottom = 0f
        private set
    var boundsLeft = 0f
        private set
    var boundsRight = 0f
        private set
    var valid = false
        private set
    var extendLeft = false
        private set
    var extendRight = false
        private set

    /**
     * scratch receives the channel offset in slots 0 and 1, and range receives the parameter
     * bounds that extensionRange writes.
     */
    private val scratch = FloatArray(4)
    private val range = FloatArray(2)

    fun begin(
        type: DrawingType,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        extendLeft: Boolean,
        extendRight: Boolean,
    ) {
        this.type = type
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        this.extendLeft = extendLeft
        this.extendRight = extendRight
        // Cleared here so a shape reused for another drawing is never hit-tested with the old
        // drawing's geometry.
        valid = false
        hasLine = false
        hasLine2 = false
        hasMiddle = false
        levelCount = 0
        handleCount = 0
        anchorCount = 0
        boxLeft = 0f
        boxTop = 0f
        boxRight = 0f
        boxBottom = 0f
    }

    /**
     * The index is not range-checked, so any index at or above MAX_ANCHORS throws from the array
     * write.
     */
    fun setAnchor(index: Int, x: Float, y: Float, price: Double) {
        ax[index] = x
        ay[index] = y
        anchorPrice[index] = price
        if (index + 1 > anchorCount) anchorCount = index + 1
    }

    /** Text note only: the label box size, placed at the first anchor. */
    fun setTextBox(width: Float, height: Float) {
        // The box grows right and down from the first anchor's pixel, so setAnchor(0) must come
        // first.
        boxLeft = ax[0]
        boxTop = ay[0]
        boxRight = ax[0] + width
        boxBottom = ay[0] + height
    }

    /**
     * Compose the geometry for the current [type]. Parallel arrays only, allocation-free.
     *
     * @param levels the fib levels to place (at most 16 are used).
     * @param mapping price↔pixel for the CURRENT viewport; levels whose pixel Y is not finite
     *        are dropped here.
     */
    fun build(
        levels: List<Double>,
        mapping: PriceMapping,
        minSpan: Float,
        handleInset: Float,
    ) {
        // Cleared first so that every early return below leaves the shape invalid, and hitsBody
        // then rejects all taps.
        valid = false
        for (i in 0 until anchorCount) {
            // One non-finite anchor pixel aborts the whole build.
            if (!ax[i].isFinite() || !ay[i].isFinite()) return
        }
        // A drawing with fewer anchors than its type requires is left unbuilt.
        if (anchorCount < DrawingSpec.anchorCount(type)) return

        when (type) {
            DrawingType.TREND_LINE -> {
                DrawingGeometry.extensionRange(ax[0], ax[1], extendLeft, extendRight, range)
                // hasLine keeps clipX's Boolean result; a ray passes a lower bound of 0 with no
                // upper bound, and the extended line passes no bound on either side.
                hasLine = clip(0, 1, range[0], range[1], line)
                anchorsAsHandles(2)
            }
            DrawingType.RAY -> {
                hasLine = clip(0, 1, 0f, Float.POSITIVE_INFINITY, line)
                anchorsAsHandles(2)
            }
            DrawingType.EXTENDED_LINE -> {
                hasLine =
                    clip(0, 1, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, line)
                anchorsAsHandles(2)
            }
            DrawingType.HORIZONTAL_LINE -> {
                line[0] = left
                line[1] = ay[0]
                line[2] = right
                line[3] = ay[0]
                hasLine = true
                handleCount = 1
                // The handle x is kept inset from the plot edges. max stops the lower bound from
                // passing the upper one, which would make coerceIn throw: with left 0, right 10
                // and inset 8, the range is 8..8 and the handle sits at 8.
                hx[0] = ax[0].coerceIn(left + handleInset, max(left + handleInset, right - handleInset))
                hy[0] = ay[0]
            }
            DrawingType.VERTICAL_LINE -> {
                line[0] = ax[0]
                line[1] = top
                line[2] = ax[0]
                line[3] = bottom
                // Drawn only when its x lies inside the plot; its single handle sits halfway down
                // the plot.
                hasLine = ax[0] in left..right
                handleCount = 1
                hx[0] = ax[0]
                hy[0] = (top + bottom) / 2f
            }
            DrawingType.RECTANGLE -> buildRectangle()
            DrawingType.PARALLEL_CHANNEL -> buildChannel()
            DrawingType.FIB_RETRACEMENT -> buildRetracement(levels, mapping, minSpan)
            DrawingType.FIB_EXTENSION -> buildExtension(levels, mapping, minSpan)
            // A text note has no handles; its bounds come from the anchor and the text box.
            DrawingType.TEXT_NOTE -> handleCount = 0
        }
        computeBounds()
        valid = true
    }

    /** Nearest handle index within [radius], or −1. */
    fun handleAt(px: Float, py: Float, radius: Float): Int {
        var best = -1
        var bestDist = radius
        for (i in 0 until handleCount) {
            val d = DrawingGeometry.hypot(px - hx[i], py - hy[i])
            // The comparison is inclusive, so a handle exactly at radius counts, and on a tie the
            // later index wins. With no handles the result stays −1.
            if (d <= bestDist) {
                bestDist = d
                best = i
            }
        }
        return best
    }

    /** Does the tap position hit this drawing's drawn geometry? */
    fun hitsBody(px: Float, py: Float, slop: Float): Boolean {
        if (!valid) return false
        return when (type) {
            DrawingType.TREND_LINE, DrawingType.RAY, DrawingType.EXTENDED_LINE ->
                hasLine && nearSegment(line, px, py, slop)
            // Hit by vertical distance alone, anywhere across the plot width.
            DrawingType.HORIZONTAL_LINE -> abs(py - ay[0]) <= slop && px in left..right
            DrawingType.VERTICAL_LINE -> abs(px - ax[0]) <= slop && py in top..bottom
            DrawingType.RECTANGLE ->
                DrawingGeometry.inRect(px, py, rectLeft, rectTop, rectRight, rectBottom, slop)
            // Hit on either edge, or anywhere between the two edges.
            DrawingType.PARALLEL_CHANNEL -> {
                (hasLine && nearSegment(line, px, py, slop)) ||
                    (hasLine2 && nearSegment(line2, px, py, slop)) || insideChannel(px, py)
            }
            // Hit on the level band or on the diagonal between the two anchors.
            DrawingType.FIB_RETRACEMENT ->
                inLevels(px, py, slop) ||
                    DrawingGeometry.distanceToSegment(px, py, ax[0], ay[0], ax[1], ay[1]) <= slop
            DrawingType.FIB_EXTENSION ->
                inLevels(px, py, slop) ||
                    DrawingGeometry.distanceToSegment(px, py, ax[0], ay[0], ax[1], ay[1]) <= slop ||
                    DrawingGeometry.distanceToSegment(px, py, ax[1], ay[1], ax[2], ay[2]) <= slop
            // The text box accepts only half the slop the other shapes use.
            DrawingType.TEXT_NOTE ->
                DrawingGeometry.inRect(px, py, boxLeft, boxTop, boxRight, boxBottom, slop / 2f)
        }
    }

    private fun buildRectangle() {
        // An extend flag replaces that side with the plot edge.
        rectLeft = if (extendLeft) left else min(ax[0], ax[1])
        rectRight = if (extendRight) right else max(ax[0], ax[1])
        rectTop = min(ay[0], ay[1])
        rectBottom = max(ay[0], ay[1])
        handleCount = 4
        // Corners go in the order anchor 0, (x1, y0), anchor 1, (x0, y1), so handles 0 and 2 are
        // the two anchors at opposite corners.
        hx[0] = ax[0]; hy[0] = ay[0]
        hx[1] = ax[1]; hy[1] = ay[0]
        hx[2] = ax[1]; hy[2] = ay[1]
        hx[3] = ax[0]; hy[3] = ay[1]
    }

    private fun buildChannel() {
        DrawingGeometry.extensionRange(ax[0], ax[1], extendLeft, extendRight, range)
        // Writes the offset that carries the baseline through the third anchor. line2 shifts the
        // baseline by the full offset and middle by half of it, and both are clipped over the same
        // range as line.
        DrawingGeometry.parallelOffset(ax[0], ay[0], ax[1], ay[1], ax[2], ay[2], scratch)
        val ox = scratch[0]
        val oy = scratch[1]
        hasLine = clip(0, 1, range[0], range[1], line)
        hasLine2 = DrawingGeometry.clipX(
            ax[0] + ox, ay[0] + oy, ax[1] + ox, ay[1] + oy,
            range[0], range[1], left, top, right, bottom, line2,
        )
        hasMiddle = DrawingGeometry.clipX(
            ax[0] + ox / 2f, ay[0] + oy / 2f, ax[1] + ox / 2f, ay[1] + oy / 2f,
            range[0], range[1], left, top, right, bottom, middle,
        )
        anchorsAsHandles(3)
    }

    private fun buildRetracement(levels: List<Double>, mapping: PriceMapping, minSpan: Float) {
        val l = min(ax[0], ax[1])
        // An anchor line dragged to zero length still draws a legible ladder.
        val r = max(ax[0], ax[1]).let { if (it - l < minSpan) l + minSpan else it }
        levelLeft = if (extendLeft) left else l
        levelRight = if (extendRight) right else r
        val a = anchorPrice[0]
        val b = anchorPrice[1]
        levelCount = 0
        // Levels with a non-finite y are skipped inside addLevel, so levelCount can be smaller
        // than the list and stored indices need not match list indices.
        for (i in 0 until min(levels.size, 16)) {
            val price = FibLevels.retracementPrice(a, b, levels[i])
            addLevel(levels[i], price, mapping)
        }
        anchorsAsHandles(2)
    }

    private fun buildExtension(levels: List<Double>, mapping: PriceMapping, minSpan: Float) {
        // P0→P1 baseline and the P1→P2 slanted guide.
        hasLine = true; line[0] = ax[0]; line[1] = ay[0]; line[2] = ax[1]; line[3] = ay[1]
        hasLine2 = true; line2[0] = ax[1]; line2[1] = ay[1]; line2[2] = ax[2]; line2[3] = ay[2]
        val l = ax[2]
        // The level span starts at the third anchor and is as wide as the gap from anchor 0 to
        // anchor 2, but never narrower than minSpan: ax0 = 50, ax2 = 200 and minSpan 30 give 200
        // to 350.
        val r = ax[2] + max(abs(ax[2] - ax[0]), minSpan)
        levelLeft = if (extendLeft) left else l
        levelRight = if (extendRight) right else r
        levelCount = 0
        for (i in 0 until min(levels.size, 16)) {
            val price = FibLevels.extensionPrice(anchorPrice[0], anchorPrice[1], anchorPrice[2], levels[i])
            addLevel(levels[i], price, mapping)
        }
        anchorsAsHandles(3)
    }

    private fun addLevel(value: Double, price: Double, mapping: PriceMapping) {
        val y = mapping.y(price)
        // Dropping here keeps the stored levels packed from index 0.
        if (!y.isFinite()) return
        levelValue[levelCount] = value
        levelPrice[levelCount] = price
        levelY[levelCount] = y
        levelCount += 1
    }

    /**
     * Called only with the type's required count, which the check in build already guarantees is
     * live.
     */
    private fun anchorsAsHandles(count: Int) {
        handleCount = count
        for (i in 0 until count) {
            hx[i] = ax[i]
            hy[i] = ay[i]
        }
    }

    private fun clip(a: Int, b: Int, tMin: Float, tMax: Float, out: FloatArray): Boolean =
        DrawingGeometry.clipX(ax[a], ay[a], ax[b], ay[b], tMin, tMax, left, top, right, bottom, out)

    private fun nearSegment(s: FloatArray, px: Float, py: Float, slop: Float): Boolean =
        DrawingGeometry.distanceToSegment(px, py, s[0], s[1], s[2], s[3]) <= slop

    private fun insideChannel(px: Float, py: Float): Boolean {
        if (!hasLine || !hasLine2) return false
        // Both edges are interpolated at px across the first edge's x-span; a (near-)vertical
        // first edge falls back to a box between the two edges.
        val dx = line[2] - line[0]
        if (abs(dx) > 1e-4f) {
            if (px < min(line[0], line[2]) || px > max(line[0], line[2])) return false
            // Both edges share the same clip range, so one t is applied to both. Example: line
            // (0,100)→(100,50), line2 (0,140)→(100,90), px 50 gives t 0.5, y1 75 and y2 115, so py
            // 100 is inside.
            val t = (px - line[0]) / dx
            val y1 = line[1] + (line[3] - line[1]) * t
            val y2 = line2[1] + (line2[3] - line2[1]) * t
            return py >= min(y1, y2) && py <= max(y1, y2)
        }
        return px >= min(line[0], line2[0]) && px <= max(line[0], line2[0]) &&
            py >= min(line[1], line[3]) && py <= max(line[1], line[3])
    }

    private fun inLevels(px: Float, py: Float, slop: Float): Boolean {
        // Tests the whole band from the lowest to the highest level, plus slop, not just the
        // distance to each level line.
        if (levelCount == 0 || px < levelLeft - slop || px > levelRight + slop) return false
        var lo = Float.MAX_VALUE
        var hi = -Float.MAX_VALUE
        for (i in 0 until levelCount) {
            lo = min(lo, levelY[i])
            hi = max(hi, levelY[i])
        }
        return py in (lo - slop)..(hi + slop)
    }

    // Bounds accumulators: handles, anchors, the rectangle, the drawn lines, the text box and the
    // level span all contribute.
    private var accTop = 0f; private var accBottom = 0f; private var accLeft = 0f; private var accRight = 0f

    private fun include(px: Float, py: Float) {
        accTop = min(accTop, py)
        accBottom = max(accBottom, py)
        accLeft = min(accLeft, px)
        accRight = max(accRight, px)
    }

    private fun computeBounds() {
        // The opposite extremes make the first include set all four values.
        accTop = Float.MAX_VALUE
        accBottom = -Float.MAX_VALUE
        accLeft = Float.MAX_VALUE
        accRight = -Float.MAX_VALUE
        for (i in 0 until handleCount) include(hx[i], hy[i])
        for (i in 0 until anchorCount) include(ax[i], ay[i])
        if (type == DrawingType.TEXT_NOTE) {
            include(boxLeft, boxTop)
            include(boxRight, boxBottom)
        }
        if (type == DrawingType.RECTANGLE) {
            include(rectLeft, rectTop)
            include(rectRight, rectBottom)
        }
        if (hasLine) {
            include(line[0], line[1])
            include(line[2], line[3])
        }
        if (hasLine2) {
            include(line2[0], line2[1])
            include(line2[2], line2[3])
        }
        if (hasMiddle) {
            include(middle[0], middle[1])
            include(middle[2], middle[3])
        }
        // Every retained level contributes its full horizontal span.
        for (i in 0 until levelCount) {
            include(levelLeft, levelY[i])
            include(levelRight, levelY[i])
        }
        // Horizontal lines span the full plot width and vertical lines the full plot height,
        // whatever the handle positions are.
        if (type == DrawingType.HORIZONTAL_LINE) {
            accLeft = left
            accRight = right
        }
        if (type == DrawingType.VERTICAL_LINE) {
            accTop = top
            accBottom = bottom
        }
        boundsTop = accTop.coerceIn(top, bottom)
        boundsBottom = accBottom.coerceIn(top, bottom)
        boundsLeft = accLeft.coerceIn(left, right)
        boundsRight = accRight.coerceIn(left, right)
    }

    companion object {
        const val MAX_ANCHORS = 3
        const val MAX_HANDLES = 4
    }
}
