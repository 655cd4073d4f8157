/*
 * Draws volume as columns coloured by bar direction. In the main pane they are scaled into the
 * bottom fifth; in an indicator pane they go through that pane's value mapping, with an optional
 * moving-average line on top. Both paths cover the visible bars plus one on each side. They reuse
 * the frame's shared body, line and path paints and overwrite their colour, stroke and path
 * effect, so later drawers must set their own. average() gives the same average for one index.
 */
package com.brinolix.client.core.chart.render

import android.graphics.Canvas

import com.brinolix.client.core.chart.pane.PaneRanges
import com.brinolix.client.core.chartmath.indicators.SeriesColor

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Volume bars from the bars' volume: faint behind the candles in the main pane, or in a
 * dedicated indicator pane. Plus an optional volume SMA line.
 */
class VolumeRenderer {

    fun drawOverlay(canvas: Canvas, frame: ChartFrame) {
        val bars = frame.model.bars
        // One extra bar on each side, clamped to the data, so bars cut by the pane edges are still
        // drawn.
        val from = max(0, frame.first - 1)
        val to = min(frame.size - 1, frame.last + 1)
        val maxVolume = PaneRanges.maxVolume(bars, from, to)
        // With no positive volume in range there is nothing to scale against, and this also keeps
        // the division below from dividing by zero.
        if (maxVolume <= 0.0) return
        val pane = frame.main
        val zone = pane.height * OVERLAY_SHARE
        val base = pane.bottom
        val theme = frame.theme
        val paint = frame.paints.body
        val width = max(1, (frame.spacing * BODY_SHARE).roundToInt())
        // Two passes: up bars first, then down bars, each under its own paint colour.
        repeat(2) { pass ->
            val upPass = pass == 0
            paint.color = withAlpha(
                if (upPass) frame.candleUp else frame.candleDown, theme.volumeAlpha
            )
            for (i in from..to) {
                // A bar whose close equals its open counts as up, so each bar is drawn in exactly
                // one of the two passes.
                if ((bars.close(i) >= bars.open(i)) != upPass) continue
                val top = (pane.bottom - bars.volume(i) / maxVolume * zone).toFloat()
                // snap the left edge to a whole pixel
                val left = (frame.xOf(i) - width / 2f).roundToInt().toFloat()
                // Clamping the top to at least one pixel above the base keeps zero-volume bars
                // visible as a one-pixel sliver.
                canvas.drawRect(left, min(top, base - 1f), left + width, base, paint)
            }
        }
    }

    fun drawPane(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        val from = max(0, frame.first - 1)
        val to = min(frame.size - 1, frame.last + 1)
        if (from > to) return
        val mapping = pane.mapping
        // Columns grow from the mapped zero volume, clamped with min so the base never sits below
        // the pane bottom.
        val base = min(mapping.y(0.0), pane.bottom)
        drawColumns(canvas, frame, from, to, base) { mapping.y(it) }
        val period = frame.model.volumeMaLength
        if (period > 0) drawAverage(canvas, frame, pane, from, to, period)
    }

    /** Draws the volume columns between [from] and [to], mapping each volume through [y]. */
    private inline fun drawColumns(
        canvas: Canvas, frame: ChartFrame, from: Int, to: Int, base: Float,
        y: (Double) -> Float
    ) {
        val bars = frame.model.bars
        val theme = frame.theme
        val paint = frame.paints.body
        val width = max(1, (frame.spacing * BODY_SHARE).roundToInt())
        repeat(2) { pass ->
            val upPass = pass == 0
            paint.color = withAlpha(
                if (upPass) frame.candleUp else frame.candleDown, theme.volumeAlpha
            )
            for (i in from..to) {
                if ((bars.close(i) >= bars.open(i)) != upPass) continue
                val top = y(bars.volume(i))
                val left = (frame.xOf(i) - width / 2f).roundToInt().toFloat()
                canvas.drawRect(left, min(top, base - 1f), left + width, base, paint)
            }
        }
    }

    private fun drawAverage(
        canvas: Canvas, frame: ChartFrame, pane: PaneFrame, from: Int, to: Int, period: Int
    ) {
        val bars = frame.model.bars
        val path = frame.paints.path.apply { rewind() }
        // running window sum across the range, seeded with the window's bars before `from`
        var sum = 0.0
        // Example with period 3 and from 5: bars 3 and 4 are summed first, so at i=5 the sum holds
        // bars 3 to 5, and the first bar to leave is bar 3 at i=6.
        val seedFrom = max(0, from - period + 1)
        for (i in seedFrom until from) sum += bars.volume(i)
        var pen = false
        for (i in from..to) {
            sum += bars.volume(i)
            val leaving = i - period
            if (leaving >= 0 && leaving >= seedFrom) sum -= bars.volume(leaving)
            // Indexes before period - 1 lack a full window and are skipped; the first point drawn
            // starts the path with moveTo.
            if (i < period - 1) continue
            val x = frame.xOf(i)
            val y = pane.mapping.y(sum / period)
            if (pen) path.lineTo(x, y) else path.moveTo(x, y)
            pen = true
        }
        val paint = frame.paints.line
        paint.color = frame.theme.color(SeriesColor.S6)
        paint.strokeWidth = frame.dp(MA_WIDTH_DP)
        paint.pathEffect = null
        canvas.drawPath(path, paint)
    }

    /** Volume SMA ending at [index]; NaN while the window fills or when out of range. */
    fun average(frame: ChartFrame, index: Int, length: Int): Double {
        // Sums the whole window on each call, so the cost grows with length; a zero or negative
        // length returns NaN.
        if (length <= 0 || index < length - 1 || index >= frame.size) return Double.NaN
        var sum = 0.0
        for (i in index - length + 1..index) sum += frame.model.bars.volume(i)
        return sum / length
    }

    private companion object {
        const val OVERLAY_SHARE = 0.20f    // share of the main pane for the faint overlay bars
        const val BODY_SHARE = 0.70f       // bar body as a fraction of spacing
        const val MA_WIDTH_DP = 1.25f
    }
}
