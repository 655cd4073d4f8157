/*
 * Holds the mutable state that one chart draw pass reads and writes: inputs assigned from outside,
 * layout geometry, per-pane frames and overlay anchors. Bar indices and fractional positions map
 * to x pixels through x0 and spacing. Time conversions go through TimeIndex using model.bars and
 * clock. The lateinit inputs must be assigned before those helpers run. Panes live in a fixed,
 * preallocated array that is reused across passes, and only the first paneCount entries count.
 */
package com.brinolix.client.core.chart.render

import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.chart.ChartStrings
import com.brinolix.client.core.chart.ChartTheme
import com.brinolix.client.core.chart.Crosshair
import com.brinolix.client.core.chart.LiveQuote
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chartmath.series.HeikinAshi
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.time.ChartZone
import com.brinolix.client.core.chartmath.time.TimeIndex
import com.brinolix.client.core.model.Timeframe
import kotlin.math.roundToInt

/**
 * Chart inputs and geometry shared by the draw pass.
 *
 * Coordinate convention, used everywhere in this package:
 *  - `x` is pixels, left to right.
 *  - `y` is pixels, top to bottom.
 */
class ChartFrame {

    // --- Inputs. ---
    lateinit var model: ChartModel
    lateinit var live: ChartLive
    lateinit var state: ChartState
    var callbacks: ChartCallbacks = ChartCallbacks.None
    var mode: ChartMode = ChartMode.EMBEDDED

    /** Drawing controller, or null when there is none. */
    var drawings: DrawingController? = null
    lateinit var theme: ChartTheme
    lateinit var strings: ChartStrings
    lateinit var paints: ChartPaints
    var clock: CandleClock = CandleClock(Timeframe.H1)
    var zone: ChartZone = ChartZone.UTC
    var style: SeriesStyle = SeriesStyle.CANDLES

    /** Heikin-Ashi series. */
    val heikinAshi: HeikinAshi = HeikinAshi()

    var nowMs: Long = 0L
    var crosshair: Crosshair? = null
    var quote: LiveQuote? = null
    var density: Float = 1f
    var fontScale: Float = 1f

    // --- Geometry. ---
    var size = 0
    var width = 0f
    var height = 0f
    var axisWidth = 0f
    var timeAxisTop = 0f
    var plotRight = 0f
    var first = 0
    /**
     * With first at 0 and last at -1, the visible range starts empty, because last is below first.
     */
    var last = -1
    var spacing = 8f
    var rightOffset = -3f
    var x0 = 0f
    var followsLatest = true
    var transformBase = Double.NaN

    val panes = Array(MAX_PANES) { PaneFrame() }
    var paneCount = 0
    val main: PaneFrame get() = panes[0]

    var valid = false

    // --- Overlay anchors. ---
    var legendRight = 0f
    var legendBottom = 0f
    var legendRowsTop = 0f
    var legendRowHeight = 0f
    var autoPillTop = 0f
    var autoPillBottom = 0f
    var autoPillVisible = false
    var plusX = 0f
    var plusY = 0f
    var plusVisible = false
    var candleUp = 0
    var candleDown = 0
    var candleMono = false

    var hiddenPanes = 0
    var legendRowCount = 0

    fun dp(value: Float) = density * value
    /**
     * Unlike dp, this also scales by fontScale: with density 2 and fontScale 1.5, a value of 10
     * becomes 30.
     */
    fun sp(value: Float) = density * value * fontScale

    fun xOf(index: Int): Float = x0 + index * spacing
    /**
     * Positions sit half a bar left of indices: with x0 at 100 and spacing 8, position 3.0 gives
     * 120, while xOf(3) gives 124, the same as position 3.5.
     */
    fun xOfPosition(position: Double): Float = (x0 - spacing / 2f + spacing * position).toFloat()
    fun indexAt(x: Float): Float = (x - x0) / spacing
    /**
     * Inverts xOf and rounds to the nearest bar, so x 127 gives 3.375 and then 3. The result is
     * not clamped to first..last or to the bars.
     */
    fun barAt(x: Float): Int = indexAt(x).roundToInt()
    fun timeAtPosition(position: Double): Long = TimeIndex.timeAt(model.bars, clock, position)
    fun positionOfTime(timeMs: Long): Double = TimeIndex.positionOf(model.bars, clock, timeMs)

    /** Pane containing the canvas-space [y], or null. */
    fun paneAt(y: Float): PaneFrame? {
        // Scans only the live panes and returns the first hit, so stale entries past paneCount
        // never match.
        for (i in 0 until paneCount) if (panes[i].contains(y)) return panes[i]
        return null
    }

    fun paneById(id: String): PaneFrame? {
        for (i in 0 until paneCount) if (panes[i].id == id) return panes[i]
        return null
    }

    companion object { const val MAX_PANES = 5 }
}
