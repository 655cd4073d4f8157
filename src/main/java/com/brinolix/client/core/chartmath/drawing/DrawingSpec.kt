/*
 * Gathers drawing limits, style palettes and per-type capabilities in one place.
 * DrawingShape.build uses anchorCount to refuse drawings with too few anchors, and isWellFormed
 * checks stored drawings against the same count. The toolbox steps through widths and dash styles
 * with nextWidth and nextDash.
 */
package com.brinolix.client.core.chartmath.drawing

import com.brinolix.client.core.chartmath.indicators.SeriesColor

/**
 * Drawing capabilities, limits and style palettes.
 */
object DrawingSpec {
    /** Hard cap on the number of drawings. */
    const val MAX_DRAWINGS = 200

    /** Hard cap on the payload size, in bytes. */
    const val MAX_BYTES = 65_536

    /** Maximum text note length, in chars. */
    const val MAX_TEXT = 200

    /** Tombstone GC window (30 days). */
    const val TOMBSTONE_TTL_MS = 30L * 24 * 3_600_000L

    /** Stroke widths offered in the toolbox, in density-independent pixels. */
    val WIDTHS_DP: FloatArray = floatArrayOf(1f, 1.5f, 2f, 3f, 4f)

    /** The eight series colours offered for drawings. */
    val COLORS: List<SeriesColor> = listOf(
        SeriesColor.S1, SeriesColor.S2, SeriesColor.S3, SeriesColor.S4,
        SeriesColor.S5, SeriesColor.S6, SeriesColor.S7, SeriesColor.S8,
    )

    /** Constant channel-interior alpha. */
    const val CHANNEL_FILL_ALPHA: Float = 0.06f

    /**
     * The when has no else branch, so adding a DrawingType without a count fails to compile.
     */
    fun anchorCount(type: DrawingType): Int = when (type) {
        DrawingType.HORIZONTAL_LINE, DrawingType.VERTICAL_LINE, DrawingType.TEXT_NOTE -> 1
        DrawingType.TREND_LINE, DrawingType.RAY, DrawingType.EXTENDED_LINE,
        DrawingType.RECTANGLE, DrawingType.FIB_RETRACEMENT -> 2
        // Parallel channel: baseline plus the anchor setting the parallel offset. Fib extension:
        // the two baseline anchors plus the projection anchor.
        DrawingType.PARALLEL_CHANNEL, DrawingType.FIB_EXTENSION -> 3
    }

    /** Whether the extend-left / extend-right toggles mean anything for this kind. */
    fun supportsExtend(type: DrawingType): Boolean = when (type) {
        // DrawingShape.build reads the extend flags only for these types; the ray and the extended
        // line use fixed ranges.
        DrawingType.TREND_LINE, DrawingType.PARALLEL_CHANNEL, DrawingType.RECTANGLE,
        DrawingType.FIB_RETRACEMENT, DrawingType.FIB_EXTENSION -> true
        else -> false
    }

    fun hasLine(type: DrawingType): Boolean = type != DrawingType.TEXT_NOTE

    /** Whether the interior fill applies. */
    fun hasFill(type: DrawingType): Boolean = when (type) {
        DrawingType.RECTANGLE, DrawingType.FIB_RETRACEMENT, DrawingType.FIB_EXTENSION -> true
        else -> false
    }

    fun isFibonacci(type: DrawingType): Boolean =
        type == DrawingType.FIB_RETRACEMENT || type == DrawingType.FIB_EXTENSION

    /** Next width in the toolbox cycle (wraps after the widest). */
    fun nextWidth(current: Float): Float {
        // Returns the first width above current plus EPSILON: 1.5 gives 2, 2.5 gives 3, and 4
        // wraps to 1. A current just under a listed width, such as 1.4995, skips past it to 2.
        for (w in WIDTHS_DP) if (w > current + EPSILON) return w
        return WIDTHS_DP[0]
    }

    fun nextDash(current: LineDash): LineDash {
        val all = LineDash.entries
        // Wraps by ordinal, so the cycle follows the enum's declaration order.
        return all[(current.ordinal + 1) % all.size]
    }

    /**
     * Structural sanity of one drawing: a non-blank id, the anchor count its kind expects,
     * finite prices, and non-blank text for a text note.
     */
    fun isWellFormed(drawing: Drawing): Boolean {
        if (drawing.id.isBlank()) return false
        // The count must match exactly, so extra anchors fail as well as missing ones. Pixel
        // finiteness is checked later in build, not here.
        if (drawing.anchors.size != anchorCount(drawing.type)) return false
        if (drawing.anchors.any { !it.price.isFinite() }) return false
        if (drawing.type == DrawingType.TEXT_NOTE) {
            val text = drawing.text
            // A null text and whitespace-only text are both rejected for a text note.
            if (text == null || text.isBlank()) return false
        }
        return true
    }

    /** Normalise a text note before it is stored: trailing whitespace cut, length capped. */
    fun normalizeText(text: String): String = text.trimEnd().take(MAX_TEXT)

    private const val EPSILON = 0.001f
}
