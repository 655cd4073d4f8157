/*
 * Converts a single GridStyle choice to and from the DisplayOptions grid flag and style.
 */
package com.brinolix.client.core.chart

/** Effective grid override: `grid` off == [GridStyle.OFF]. */
val DisplayOptions.gridMode: GridStyle
    get() = if (grid) gridStyle else GridStyle.OFF

/**
 * OFF leaves gridStyle untouched, so turning grid back on restores the earlier style.
 */
fun DisplayOptions.withGrid(mode: GridStyle): DisplayOptions =
    if (mode == GridStyle.OFF) copy(grid = false) else copy(grid = true, gridStyle = mode)
