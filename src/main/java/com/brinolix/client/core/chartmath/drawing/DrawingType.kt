/*
 * Enumerates the chart drawing kinds, from lines and shapes to Fibonacci tools and text notes.
 */
package com.brinolix.client.core.chartmath.drawing

enum class DrawingType {
    TREND_LINE,
    RAY,
    EXTENDED_LINE,
    HORIZONTAL_LINE,
    VERTICAL_LINE,
    RECTANGLE,
    PARALLEL_CHANNEL,
    FIB_RETRACEMENT,
    FIB_EXTENSION,
    TEXT_NOTE,
}
