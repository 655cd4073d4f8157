/*
 * Measures pixel distances from a point to segments, rays and full lines, tests rectangle
 * containment, clips lines to a view span, and derives extension ranges and parallel shifts.
 * Segments, rays and lines share one parametric form, a + t·(b − a), and differ only in their t
 * interval. extensionRange produces that interval from extend flags, and clipX and
 * distanceToParametric consume it. Multi-value results overwrite the first two or four slots of a
 * caller-supplied FloatArray, so the array must be large enough and read before it is reused. Tiny
 * extents under fixed epsilons count as zero, which avoids dividing by near-zero values.
 */
package com.brinolix.client.core.chartmath.drawing

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Pure 2D geometry for drawing hit-tests, clipping and anchor fitting.
 *
 * Clipping and the other multi-value results are written into caller-owned
 * buffers, so nothing here allocates.
 */
object DrawingGeometry {

    /**
     * An x or y extent of a direction, in pixels, below which clipX and parallelOffset treat it as
     * zero.
     */
    private const val MIN_DELTA = 1e-4f
    /**
     * A squared length of a→b below which distanceToParametric treats the shape as the single
     * point a.
     */
    private const val MIN_LENGTH_SQ = 1e-6f

    /** Distance (in pixels) from point ([px],[py]) to the segment a→b. */
    fun distanceToSegment(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        return distanceToParametric(px, py, ax, ay, bx, by, 0f, 1f)
    }

    /** Distance to the ray starting at a with direction a→b. */
    fun distanceToRay(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        return distanceToParametric(px, py, ax, ay, bx, by, 0f, Float.POSITIVE_INFINITY)
    }

    /** Distance to the infinite line through a and b. */
    fun distanceToLine(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        return distanceToParametric(px, py, ax, ay, bx, by, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY)
    }

    /**
     * Distance from ([px],[py]) to the points a + t·(b − a) with t in [tMin]..[tMax].
     * A degenerate a→b falls back to the distance to a.
     */
    fun distanceToParametric(
        px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float,
        tMin: Float, tMax: Float,
    ): Float {
        val dx = bx - ax
        val dy = by - ay
        val lengthSq = dx * dx + dy * dy
        if (lengthSq < MIN_LENGTH_SQ) return hypot(px - ax, py - ay)
        // t is the foot of the perpendicular, clamped to the interval so the nearest point stays
        // on the shape. Example: a = (0,0), b = (10,0), p = (15,3) gives t = 1.5; a segment clamps
        // it to 1, giving hypot(5,3) ≈ 5.83, while a ray keeps 1.5 and gives 3.
        val t = (((px - ax) * dx + (py - ay) * dy) / lengthSq).coerceIn(tMin, tMax)
        return hypot(px - (ax + t * dx), py - (ay + t * dy))
    }

    /** Whether (px,py) lies inside the axis-aligned rect spanned by the two corners, within [slop]. */
    fun inRect(px: Float, py: Float, x0: Float, y0: Float, x1: Float, y1: Float, slop: Float = 0f): Boolean =
        px >= min(x0, x1) - slop && px <= max(x0, x1) + slop &&
            py >= min(y0, y1) - slop && py <= max(y0, y1) + slop

    /**
     * Clips the line a→b, restricted to the parametric interval [tMin],[tMax]
     * (segment = 0..1, ray = 0..∞, line = -∞..∞), to the horizontal span
     * [left]..[right]; a near-vertical line is instead checked against that span
     * and clipped to [top]..[bottom]. Writes the clipped endpoints into [out] at
     * indices 0..3 (x0,y0,x1,y1) and returns true if a finite part survives.
     */
    fun clipX(
        ax: Float, ay: Float, bx: Float, by: Float,
        tMin: Float, tMax: Float,
        left: Float, top: Float, right: Float, bottom: Float,
        out: FloatArray,
    ): Boolean {
        val cdx: Float = bx - ax
        val cdy: Float = by - ay
        // Liang–Barsky line clipping. Vertical/degenerate cases (cdx≈0, cdy≈0) are
        // handled separately below.
        var tLo: Float = tMin
        var tHi: Float = tMax
        // A non-vertical line is bounded only by x = left and x = right; y is not limited.
        // Example: ax = 0, bx = 10, left = 2, right = 5 give ta = 0.2 and tb = 0.5, so a segment's
        // 0..1 narrows to 0.2..0.5.
        if (abs(cdx) > MIN_DELTA) {
            val ta: Float = (left - ax) / cdx
            val tb: Float = (right - ax) / cdx
            tLo = maxOf(tLo, minOf(ta, tb))
            tHi = minOf(tHi, maxOf(ta, tb))
        } else if (abs(cdy) > MIN_DELTA) {
            // Vertical line, x in range?
            if (ax < left || ax > right) return false
            val ta: Float = (top - ay) / cdy
            val tb: Float = (bottom - ay) / cdy
            tLo = maxOf(tLo, minOf(ta, tb))
            tHi = minOf(tHi, maxOf(ta, tb))
        } else {
            // Degenerate (zero-length) shape: kept only if t = 0 lies in the interval
            // and the point's x is within [left]..[right].
            val keep: Boolean = !(tLo > 0f) && !(tHi < 0f)
            // out is filled whenever t = 0 is in the interval, even when the x test below then
            // makes the result false.
            if (keep) {
                out[0] = ax
                out[1] = ay
                out[2] = ax
                out[3] = ay
            }
            return keep && (ax >= left && ax <= right)
        }
        // An empty interval means no part lies in the span, and an unbounded end cannot be turned
        // into a finite endpoint.
        if (tLo > tHi || tLo.isInfinite() || tHi.isInfinite()) return false
        // Endpoints are written in increasing t, so out[0..1] is the end nearer a along the
        // direction a→b.
        out[0] = ax + tLo * cdx
        out[1] = ay + tLo * cdy
        out[2] = ax + tHi * cdx
        out[3] = ay + tHi * cdy
        return true
    }

    /**
     * The parametric range of segment a→b after optional extension to the left
     * and/or right on screen. Writes (tMin, tMax) into [out]: 0 or -∞, and 1 or +∞.
     */
    fun extensionRange(ax: Float, bx: Float, extendLeft: Boolean, extendRight: Boolean, out: FloatArray) {
        // Whether increasing t moves to the right on screen.
        val forwardIsRight: Boolean = bx >= ax
        // Example: a at x = 100 and b at x = 50 means t runs leftward, so extendRight maps to the
        // backward side and yields -∞..1.
        val extendForward: Boolean = if (forwardIsRight) extendRight else extendLeft
        val extendBackward: Boolean = if (forwardIsRight) extendLeft else extendRight
        out[0] = if (extendBackward) Float.NEGATIVE_INFINITY else 0f
        out[1] = if (extendForward) Float.POSITIVE_INFINITY else 1f
    }

    /**
     * The shift that moves the line through a and b onto cursor point ([cx],[cy]),
     * keeping its direction, written as (x, y) into [out]. For a non-vertical line
     * the shift is vertical; for a vertical line it is horizontal.
     */
    fun parallelOffset(ax: Float, ay: Float, bx: Float, by: Float, cx: Float, cy: Float, out: FloatArray) {
        val dx: Float = bx - ax
        if (abs(dx) > MIN_DELTA) {
            // The line's y at the cursor's x.
            val yOnLine: Float = (by - ay) * (cx - ax) / dx + ay
            out[0] = 0f
            out[1] = cy - yOnLine
        } else {
            out[0] = cx - ax
            out[1] = 0f
        }
    }

    /** Euclidean length of the vector ([dx],[dy]). */
    fun hypot(dx: Float, dy: Float): Float = sqrt(dx * dx + dy * dy)
}
