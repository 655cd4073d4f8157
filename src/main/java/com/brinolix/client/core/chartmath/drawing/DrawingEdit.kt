/*
 * Builds and edits immutable drawings by rewriting their (time, price) anchors or their style;
 * each edit returns either a copied Drawing or the input unchanged. Handle drags replace anchors
 * directly. Whole-shape translation turns a bar delta into a time through shiftTime, and a pixel
 * delta into a price by mapping each price to y, adding the delta and mapping back. Both shiftTime
 * and barCenterTime resolve times through TimeIndex over the bars and candle clock passed in, so
 * their results depend on that pair.
 */
package com.brinolix.client.core.chartmath.drawing

import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.chartmath.scale.PriceMapping
import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.time.TimeIndex
import kotlin.math.roundToLong

/**
 * Pure manipulation of a [Drawing] in timestamp space.
 *
 * Every edit here edits the drawing's **anchors** (time, price), never screen
 * geometry.
 *
 * `Drawing`s are immutable; edits return a new `Drawing`.
 */
object DrawingEdit {

    /** A fresh drawing of [type] with the given [anchors], created and updated at [nowMs]. */
    fun create(
        id: String,
        type: DrawingType,
        anchors: List<Anchor>,
        nowMs: Long,
        style: DrawingStyle = DrawingStyle(),
        text: String? = null,
    ): Drawing = Drawing(
        id = id, type = type, anchors = anchors, style = style,
        text = text?.let(DrawingSpec::normalizeText),
        createdAt = nowMs, updatedAt = nowMs,
    )

    /**
     * Drags the anchor that belongs to [handle]. For a [DrawingType.RECTANGLE] the
     * "handle" is a corner index (0 = anchor0, 2 = anchor1, 1 and 3 the mixed
     * corners) and the adjacent component coords are preserved so the rect stays
     * axis-aligned in anchor (time, price) space. Otherwise [handle] is an anchor index.
     *
     * Out-of-range handles return the drawing unchanged.
     */
    fun moveHandle(
        drawing: Drawing, handle: Int, time: Long,
        price: Double,
    ): Drawing {
        val a = drawing.anchors
        // With no anchors there is nothing to drag, so even horizontal and vertical lines are
        // returned as they are.
        if (a.isEmpty()) return drawing
        // For vertical and horizontal lines the handle index is ignored, and any anchors after the
        // first are dropped.
        val updated: List<Anchor> = when (drawing.type) {
            DrawingType.RECTANGLE -> {
                // A rectangle needs both stored corners; with fewer anchors the drawing is
                // returned unchanged.
                if (a.size < 2) return drawing
                val c0 = a[0]
                val c1 = a[1]
                when (handle) {
                    0 -> listOf(Anchor(time, price), c1)                  // anchor0
                    // Corner 1 sits at anchor1's time and anchor0's price, so the new price goes
                    // into anchor0 and the new time into anchor1, and the opposite corner stays
                    // fixed. Example: corners (100, 10) and (200, 20) dragged at handle 1 to (150,
                    // 25) become (100, 25) and (150, 20), keeping corner (100, 20).
                    1 -> listOf(Anchor(c0.time, price), Anchor(time, c1.price))
                    2 -> listOf(c0, Anchor(time, price))                  // anchor1
                    // Corner 3 sits at anchor0's time and anchor1's price, so the new time goes
                    // into anchor0 and the new price into anchor1, keeping corner (anchor1 time,
                    // anchor0 price) fixed.
                    3 -> listOf(Anchor(time, c0.price), Anchor(c1.time, price))
                    else -> return drawing
                }
            }
            // A vertical line is a single time; only its time moves, its anchor's
            // price is kept.
            DrawingType.VERTICAL_LINE -> listOf(a[0].copy(time = time))
            // A horizontal line becomes a single anchor at the dragged point.
            DrawingType.HORIZONTAL_LINE -> listOf(Anchor(time, price))
            else -> {
                if (handle !in a.indices) return drawing
                // toMutableList copies the list, so the input drawing's anchor list is left
                // intact.
                a.toMutableList().also { it[handle] = Anchor(time, price) }
            }
        }
        // Only the anchors change in the copy; id, style, text and both timestamps, including
        // updatedMs, are carried over as they were.
        return drawing.copy(anchors = updated)
    }

    /**
     * Rigidly translates every anchor by [deltaBars] candles along time and
     * [deltaY] screen pixels along price, preserving the whole shape.
     *
     * Horizontal lines never move in time and vertical lines never move in price.
     * A y drag maps each price through the supplied [mapping] and inverts back.
     */
    fun translate(
        drawing: Drawing,
        bars: Bars,
        clock: CandleClock,
        mapping: PriceMapping,
        deltaBars: Int,
        deltaY: Float,
    ): Drawing {
        // With no bars, no time position can be resolved, so the drawing is returned as is, even
        // for a pure price drag.
        if (bars.size == 0) return drawing
        val moveTime = drawing.type != DrawingType.HORIZONTAL_LINE && deltaBars != 0
        val movePrice = drawing.type != DrawingType.VERTICAL_LINE && deltaY != 0f
        // When neither axis moves, the same instance is returned rather than an equal copy.
        if (!moveTime && !movePrice) return drawing
        val newAnchors = ArrayList<Anchor>(drawing.anchors.size)
        for (k in drawing.anchors.indices) {
            val an = drawing.anchors[k]
            val newT = if (moveTime) {
                // Each anchor is shifted through its own fractional position, so every anchor
                // moves by the same number of candles even across gaps in the time axis.
                shiftTime(bars, clock, an.time, deltaBars)
            } else an.time
            // A vertical drag maps through the scale; a non-finite result keeps the
            // anchor's original price.
            val newP = if (movePrice) {
                // Because every anchor moves by the same pixel amount, their on-screen spacing is
                // kept even when the mapping is not linear in price.
                val inverted = mapping.price(mapping.y(an.price) + deltaY)
                if (inverted.isFinite()) inverted else an.price
            } else an.price
            newAnchors.add(Anchor(newT, newP))
        }
        return drawing.copy(anchors = newAnchors)
    }

    /**
     * Shifts [timeMs] by [deltaBars] whole candles (positive = later): the anchor's
     * fractional index plus the integer delta is resolved back to a time. A time
     * with no position on the axis is returned unchanged.
     */
    fun shiftTime(bars: Bars, clock: CandleClock, timeMs: Long, deltaBars: Int): Long {
        val p = TimeIndex.positionOf(bars, clock, timeMs)
        if (p.isNaN()) return timeMs
        // Example: a time at position 4.25 shifted by 3 asks timeAt for 7.25, so the fraction
        // within the candle is passed on rather than rounded away.
        val i = deltaBars + p
        return TimeIndex.timeAt(bars, clock, i)
    }

    /** The [drawing] with its style's color set to [color]; everything else untouched. */
    fun withColor(drawing: Drawing, color: SeriesColor): Drawing =
        drawing.copy(style = drawing.style.copy(color = color))

    /**
     * A [Drawing] with the line width cycled to [DrawingSpec.nextWidth], leaving the
     * shape and color untouched.
     */
    fun withNextWidth(drawing: Drawing): Drawing =
        drawing.copy(style = drawing.style.copy(widthDp = DrawingSpec.nextWidth(drawing.style.widthDp)))

    /**
     * A [Drawing] with the dash pattern cycled to [DrawingSpec.nextDash], leaving the
     * shape, color and width untouched.
     */
    fun withNextDash(drawing: Drawing): Drawing =
        drawing.copy(style = drawing.style.copy(dash = DrawingSpec.nextDash(drawing.style.dash)))

    /**
     * The midpoint time of bar [index]: halfway between its start and the start of
     * the next clock period.
     */
    fun barCenterTime(bars: Bars, clock: CandleClock, index: Int): Long {
        val t = TimeIndex.timeAt(bars, clock, index.toDouble())
        val next = clock.nextPeriodStart(t)
        // Halving as a Double and rounding avoids integer truncation. Example: t = 60000 and next
        // = 120000 give 30000 + 60000 = 90000; an odd gap of 1 ms rounds 0.5 up to 1.
        return ((next - t) / 2.0).roundToLong() + t
    }
}
