package com.brinolix.client.core.chart.layer

import androidx.compose.ui.geometry.Offset

/** Drag/tap entry points for chart interactions. Positions are scene coordinates. */
interface ChartPointerHandler {
    /** Whether this handler claims drags (device drags must not pan the chart). */
    val claimsDrag: Boolean get() = true

    /**
     * Positional claim check: whether a drag starting at scene [position] belongs to this handler.
     * Defaults to [claimsDrag].
     */
    fun claimsDrag(position: Offset): Boolean = claimsDrag

    /** Tap (press+release without crossing slop). */
    fun onTap() {}

    /** Drag start at scene [position]. */
    fun onDragStart(position: Offset) {}

    /** Drag move to scene [position]. */
    fun onDrag(position: Offset) {}

    /** Drag end. */
    fun onDragEnd() {}

    /** Drag canceled without commit. */
    fun onDragCancel() {}
}
