package com.brinolix.client.core.chart.drawing

/** One icon in the toolbar. */
enum class ToolbarItem {
    /** Crosshair pointer — chart interaction state, not a tool. */
    CROSSHAIR,

    /** Trend-line creation. */
    TREND_LINE,

    /** Horizontal-line creation. */
    HORIZONTAL_LINE,

    /** Vertical-line creation. */
    VERTICAL_LINE,

    /** Parallel-channel creation. */
    CHANNEL,

    /** Fibonacci-retracement creation. */
    FIB_RETRACEMENT,

    /** Text-note creation. */
    TEXT,

    /** Ruler measure state. */
    RULER,

    /** Magnet toggle: OFF ↔ weak. */
    MAGNET,

    /** Remove every drawing. */
    DELETE_ALL,
}
