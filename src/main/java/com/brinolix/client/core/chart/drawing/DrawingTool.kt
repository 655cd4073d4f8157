/*
 * Maps each drawing tool the user can pick to the DrawingType it creates, its display string
 * resource and its toolbar glyph. The ruler measurement is the only tool without a type. The
 * companion lookup goes the other way, from a type back to its tool, by scanning the entries in
 * declaration order.
 */
package com.brinolix.client.core.chart.drawing

import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chartmath.drawing.DrawingType

/**
 * The drawing tools offered to the user, each bound to a [DrawingType] kind.
 *
 * The enum binds a tool to its [type], display name, and glyph. The [MEASURE] tool is the
 * exception: it maps to no kind (`type == null`).
 *
 * @property type The drawing kind this tool creates, or `null` for the [MEASURE] tool.
 * @property nameRes String resource id of the tool's display name.
 * @property glyph The toolbar icon drawn for this tool.
 */
enum class DrawingTool(val type: DrawingType?, val nameRes: Int, val glyph: DrawingGlyph) {
    /** Trend line. */
    TREND_LINE(DrawingType.TREND_LINE, R.string.chart_drawing_trend_line, DrawingGlyph.TREND_LINE),

    /** Ray. */
    RAY(DrawingType.RAY, R.string.chart_drawing_ray, DrawingGlyph.RAY),

    /** Extended line. */
    EXTENDED_LINE(DrawingType.EXTENDED_LINE, R.string.chart_drawing_extended_line, DrawingGlyph.EXTENDED_LINE),

    /** Horizontal line. */
    HORIZONTAL_LINE(DrawingType.HORIZONTAL_LINE, R.string.chart_drawing_horizontal_line, DrawingGlyph.HORIZONTAL_LINE),

    /** Vertical line. */
    VERTICAL_LINE(DrawingType.VERTICAL_LINE, R.string.chart_drawing_vertical_line, DrawingGlyph.VERTICAL_LINE),

    /** Parallel channel. */
    PARALLEL_CHANNEL(DrawingType.PARALLEL_CHANNEL, R.string.chart_drawing_parallel_channel, DrawingGlyph.PARALLEL_CHANNEL),

    /** Rectangle. */
    RECTANGLE(DrawingType.RECTANGLE, R.string.chart_drawing_rectangle, DrawingGlyph.RECTANGLE),

    /** Fibonacci retracement. */
    FIB_RETRACEMENT(DrawingType.FIB_RETRACEMENT, R.string.chart_drawing_fib_retracement, DrawingGlyph.FIB_RETRACEMENT),

    /** Fibonacci extension. */
    FIB_EXTENSION(DrawingType.FIB_EXTENSION, R.string.chart_drawing_fib_extension, DrawingGlyph.FIB_EXTENSION),

    /** Text note. */
    TEXT_NOTE(DrawingType.TEXT_NOTE, R.string.chart_drawing_text_note, DrawingGlyph.TEXT_NOTE),

    /** Ruler measurement; creates no drawing kind. */
    MEASURE(null, R.string.chart_drawing_measure, DrawingGlyph.MEASURE);

    /**
     * The scan compares types by equality in declaration order, so if two entries ever shared a
     * type the earlier one would win. It can never return MEASURE, because the argument is
     * non-null and MEASURE's type is null. For example, of(DrawingType.RAY) yields RAY.
     */
    companion object {
        /** The first tool bound to [type]; throws [NoSuchElementException] if none is. */
        fun of(type: DrawingType): DrawingTool = entries.first { it.type == type }
    }
}
