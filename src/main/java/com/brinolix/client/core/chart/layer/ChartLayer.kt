/*
 * Models a chart layer as a set of optional hooks: pane drawing below and above series bodies,
 * price-axis tag collection, a full-viewport top overlay, and pointer hit-testing. Each call gets
 * the shared ChartFrame, plus a PaneFrame for pane-level work. hitTest can return a
 * ChartPointerHandler that then takes over the gesture. zIndex orders layers, and the companion
 * constants give two reference levels.
 */
package com.brinolix.client.core.chart.layer

import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.PaneFrame

/**
 * One draw-and-hit-test concern of the chart surface. Each hook has a no-op default, so a layer
 * only implements what it draws or handles.
 */
interface ChartLayer {
    /** Higher values draw above lower ones. */
    val zIndex: Int

    /** Draws this layer's pane content; default no-op. */
    fun drawPane(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {}

    /** Contributes this layer's price-axis tags into [sink]. Default: none. */
    fun collectAxisTags(frame: ChartFrame, pane: PaneFrame, sink: AxisTagSink) {}

    /** Draws this layer's full-viewport top overlay. */
    fun drawTop(canvas: Canvas, frame: ChartFrame) {}

    /** Draws this layer's pane content that must sit UNDER the series bodies. Default no-op. */
    fun drawUnderSeries(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {}

    /**
     * Returns the pointer handler for a press at [position].
     * A non-null result claims the gesture; null lets other layers consider it.
     */
    fun hitTest(position: Offset, frame: ChartFrame): ChartPointerHandler? = null

    companion object {
        /**
         * Because higher zIndex draws on top, Z_TRADING layers draw over Z_DRAWINGS layers.
         */
        const val Z_DRAWINGS = 100
        const val Z_TRADING = 200
    }
}
