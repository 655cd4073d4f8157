/*
 * Maps a chart type onto a rendering style and derives two flags, close-only drawing and the
 * last-price dot, so renderers can branch on those flags rather than on lists of chart types.
 */
package com.brinolix.client.core.chart.render

import com.brinolix.client.core.model.ChartType

/**
 * Rendering-facing classification of a [ChartType]. The properties the renderers branch
 * on are derived here once; [of] maps a ChartType to the style of the same name and falls
 * back to [CANDLES] when there is none.
 */
enum class SeriesStyle {
    CANDLES, HOLLOW_CANDLES, HEIKIN_ASHI, BARS, HIGH_LOW, COLUMNS,
    LINE, LINE_MARKERS, STEP_LINE, AREA, HLC_AREA, BASELINE,
    ;

    /** Close-only styles: the value line passes through the close. */
    val usesClose: Boolean
        get() = when (this) {
            // COLUMNS counts as close-only but gets no last dot, while HLC_AREA gets the dot
            // without being close-only.
            LINE, LINE_MARKERS, STEP_LINE, AREA, BASELINE, COLUMNS -> true
            else -> false
        }

    /** Styles that carry the last-price dot. */
    val hasLastDot: Boolean
        get() = when (this) {
            LINE, LINE_MARKERS, STEP_LINE, AREA, BASELINE, HLC_AREA -> true
            else -> false
        }

    companion object {
        fun of(type: ChartType): SeriesStyle = byName[type.name] ?: CANDLES

        /** Lookup by enum name. */
        private val byName = SeriesStyle.entries.associateBy { it.name }
    }
}
