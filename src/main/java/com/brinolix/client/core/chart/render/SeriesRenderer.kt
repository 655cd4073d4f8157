/*
 * Paints the price series of one chart frame onto an Android Canvas in whichever of the twelve
 * listed styles the frame selects, then an optional last-price dot. draw dispatches to one routine
 * per style. The candle, bar and column routines make two passes, up-colored then down-colored, so
 * each shared paint's color is set once per pass. Wick and tick segments collect in a reused float
 * buffer sized by ensureLines and go out in one drawLines call per pass. Line, area and baseline
 * routines share closePath, which rebuilds the frame's path, and the area gradient is cached while
 * pane bounds and color stay the same.
 */
package com.brinolix.client.core.chart.render

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader

import com.brinolix.client.core.chart.BaselineMode

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Paints the main series for one [ChartFrame], dispatching on `frame.style`.
 *
 * Paints and paths come from `frame.paints`. Wick and tick segments are accumulated in the
 * pooled flat [lines][FloatArray] buffer (grown only when a frame needs more) and flushed in
 * **one** `Canvas.drawLines` call per color pass. Only bars in `[frame.first - 1, frame.last + 1]`
 * are visited.
 */
class SeriesRenderer {
    /**
     * Holds four floats per segment; segment writes into it and ensureLines replaces it with a
     * larger array when a frame needs more room.
     */
    private var lines = FloatArray(2048) // pooled: x0,y0,x1,y1 per segment
    /**
     * Last built area gradient; the three fields below record the top, bottom and color it was
     * built for, so gradient can reuse it.
     */
    private var shader: LinearGradient? = null
    /**
     * NaN never compares equal, so no cached shader can match before the first real build.
     */
    private var shaderTop = Float.NaN
    private var shaderBottom = Float.NaN
    private var shaderColor = 0

    fun draw(canvas: Canvas, frame: ChartFrame) {
        // An empty series or an inverted window draws nothing at all, including the last-price
        // dot.
        if (frame.size == 0 || frame.first > frame.last) return
        when (frame.style) {
            SeriesStyle.CANDLES -> drawCandles(canvas, frame, heikin = false)
            SeriesStyle.HEIKIN_ASHI -> drawCandles(canvas, frame, heikin = true)
            SeriesStyle.HOLLOW_CANDLES -> drawHollowCandles(canvas, frame)
            SeriesStyle.BARS -> drawBars(canvas, frame)
            SeriesStyle.HIGH_LOW -> drawHighLow(canvas, frame)
            SeriesStyle.COLUMNS -> drawColumns(canvas, frame)
            SeriesStyle.LINE -> drawLine(canvas, frame, step = false, markers = false)
            SeriesStyle.LINE_MARKERS -> drawLine(canvas, frame, step = false, markers = true)
            SeriesStyle.STEP_LINE -> drawLine(canvas, frame, step = true, markers = false)
            SeriesStyle.AREA -> drawArea(canvas, frame)
            SeriesStyle.HLC_AREA -> drawHlcArea(canvas, frame)
            SeriesStyle.BASELINE -> drawBaseline(canvas, frame)
        }
        // Live last-price dot for the styles that show one.
        if (frame.style.hasLastDot) drawLastDot(canvas, frame)
    }

    /** Range to scan: the visible window plus a one-bar overscan (segments cross the edges). */
    private fun from(f: ChartFrame) = (f.first - 1).coerceAtLeast(0)

    /**
     * Together with from, clamps the overscan to the series: with first = 0 and last = size - 1
     * the scan is exactly 0..size-1.
     */
    private fun to(f: ChartFrame) = (f.last + 1).coerceAtMost(f.size - 1)

    /**
     * Example: spacing 10 px gives a 7 px body; spacing 0.5 px gives 0.35, which rounds to 0 and
     * is raised to the 1 px minimum.
     */
    private fun bodyWidth(f: ChartFrame) = (f.spacing * BODY_SHARE).roundToInt().coerceAtLeast(1)

    // ===== candlestick-family =====

    private fun drawCandles(canvas: Canvas, f: ChartFrame, heikin: Boolean) {
        val bars = f.model.bars
        val ha = f.heikinAshi
        val map = f.main.mapping
        val theme = f.theme
        val paints = f.paints
        val start = from(f)
        // The Heikin-Ashi series may hold fewer bars than the raw series, so the end index is also
        // clamped to its last entry.
        val end = if (heikin) to(f).coerceAtMost(ha.size - 1) else to(f)
        val body = bodyWidth(f)
        // Below 3 dp per bar, bodies are skipped and each bar becomes a single high-to-low wick.
        val wicksOnly = f.spacing < f.dp(THIN_CANDLE_DP) // too narrow for real bodies → one wick line

        // Two segments per bar covers the worst case, a hollow body with separate upper and lower
        // wicks.
        ensureLines((end - start + 1) * 2)
        // Two passes (up, then down) so same-colored bodies share a single paint color,
        // and each pass's wicks are stroked in one drawLines call.
        for (pass in 0..1) {
            val up = pass == 0
            val color = when {
                f.candleMono && up -> theme.monoUp
                f.candleMono -> theme.monoDown
                up -> f.candleUp
                else -> f.candleDown
            }
            // Only monochrome up candles are outlined; every other candle gets a filled body.
            val hollowUp = f.candleMono && up
            paints.body.color = color
            paints.hairline.color = color
            paints.outline.color = color
            var long = 0
            var i = start
            while (i <= end) {
                val open = if (heikin) ha.open(i) else bars.open(i)
                val close = if (heikin) ha.close(i) else bars.close(i)
                // A bar with close equal to open counts as up, so it is drawn in the first pass.
                if ((close >= open) != up) { i++; continue }
                val high = if (heikin) ha.high(i) else bars.high(i)
                val low = if (heikin) ha.low(i) else bars.low(i)
                // Rounding the center keeps each wick on a single pixel column.
                val cx = f.xOf(i).roundToInt().toFloat()
                val yHigh = map.y(high)
                val yLow = map.y(low)
                if (wicksOnly) {
                    long = segment(long, cx, yHigh, cx, yLow)
                } else {
                    val yOpen = map.y(open)
                    val yClose = map.y(close)
                    val top = min(yOpen, yClose)
                    // Forces at least 1 px of height, so a bar whose open equals its close still
                    // shows a visible body.
                    val bottom = max(max(yOpen, yClose), top + 1f)
                    // Snap to whole pixels: crisp bodies and stable width while panning.
                    val left = (cx - body / 2f).roundToInt().toFloat()
                    // Adding the integer width to the snapped left edge keeps every body exactly
                    // the same width.
                    val right = left + body
                    if (hollowUp) {
                        // Hollow: hairline outline with the plot background showing through.
                        canvas.drawRect(left + HALF_PX, top + HALF_PX, right - HALF_PX, bottom - HALF_PX, paints.outline)
                        // The wick is split at the body edges so it does not cross the hollow
                        // interior.
                        long = segment(long, cx, yHigh, cx, top) // upper wick
                        long = segment(long, cx, bottom, cx, yLow) // lower wick
                    } else {
                        canvas.drawRect(left, top, right, bottom, paints.body)
                        long = segment(long, cx, yHigh, cx, yLow)
                    }
                }
                i++
            }
            // Wicks are stroked after this pass's bodies, so they sit on top of them; the count
            // passed is floats, four per segment.
            if (long > 0) canvas.drawLines(lines, 0, long, paints.hairline)
        }
    }

    /**
     * Colored by the close against the previous close; hollow when the bar closed at or
     * above its open, filled otherwise.
     */
    private fun drawHollowCandles(canvas: Canvas, f: ChartFrame) {
        val bars = f.model.bars
        val map = f.main.mapping
        val paints = f.paints
        val start = from(f)
        val end = to(f)
        val body = bodyWidth(f)
        val wicksOnly = f.spacing < f.dp(THIN_CANDLE_DP)
        ensureLines((end - start + 1) * 2)
        for (pass in 0..1) {
            val up = pass == 0
            val color = if (up) f.candleUp else f.candleDown
            paints.body.color = color
            paints.hairline.color = color
            paints.outline.color = color
            var long = 0
            var i = start
            while (i <= end) {
                val close = bars.close(i)
                val open = bars.open(i)
                // The first bar of the series has no previous close, so it is compared against its
                // own open.
                val prevClose = if (i > 0) bars.close(i - 1) else open
                // The pass decides color from the close against the previous close, while the
                // hollow or filled choice below uses the close against the open.
                if ((close >= prevClose) != up) { i++; continue }
                val cx = f.xOf(i).roundToInt().toFloat()
                val yHigh = map.y(bars.high(i))
                val yLow = map.y(bars.low(i))
                if (wicksOnly) {
                    long = segment(long, cx, yHigh, cx, yLow)
                } else {
                    val yOpen = map.y(open)
                    val yClose = map.y(close)
                    val top = min(yOpen, yClose)
                    val bottom = max(max(yOpen, yClose), top + 1f)
                    val left = (cx - body / 2f).roundToInt().toFloat()
                    val right = left + body
                    if (close >= open) {
                        canvas.drawRect(left + HALF_PX, top + HALF_PX, right - HALF_PX, bottom - HALF_PX, paints.outline)
                        long = segment(long, cx, yHigh, cx, top)
                        long = segment(long, cx, bottom, cx, yLow)
                    } else {
                        canvas.drawRect(left, top, right, bottom, paints.body)
                        long = segment(long, cx, yHigh, cx, yLow)
                    }
                }
                i++
            }
            if (long > 0) canvas.drawLines(lines, 0, long, paints.hairline)
        }
    }

    /** OHLC bars: one vertical stroke per candle with a left open tick and a right close tick. */
    private fun drawBars(canvas: Canvas, f: ChartFrame) {
        val bars = f.model.bars
        val map = f.main.mapping
        val paints = f.paints
        val start = from(f)
        val end = to(f)
        // Ticks are half the body width, at least 1 px: a 7 px body gives 3.5 px ticks.
        val tick = max(1f, bodyWidth(f) / 2f)
        // Three segments per bar: the high-low stroke plus the open and close ticks.
        ensureLines((end - start + 1) * 3)
        for (pass in 0..1) {
            val up = pass == 0
            paints.hairline.color = if (f.candleMono) {
                if (up) f.theme.monoUp else f.theme.monoDown
            } else {
                if (up) f.candleUp else f.candleDown
            }
            var long = 0
            var i = start
            while (i <= end) {
                val open = bars.open(i)
                val close = bars.close(i)
                if ((close >= open) != up) { i++; continue }
                val cx = f.xOf(i).roundToInt().toFloat()
                val yOpen = map.y(open)
                val yClose = map.y(close)
                long = segment(long, cx, map.y(bars.high(i)), cx, map.y(bars.low(i)))
                long = segment(long, cx - tick, yOpen, cx, yOpen) // open tick (left)
                long = segment(long, cx, yClose, cx + tick, yClose) // close tick (right)
                i++
            }
            if (long > 0) canvas.drawLines(lines, 0, long, paints.hairline)
        }
    }

    /** Bars without wicks: a solid block from each candle's low to its high. */
    private fun drawHighLow(canvas: Canvas, f: ChartFrame) {
        val bars = f.model.bars
        val map = f.main.mapping
        val paints = f.paints
        val body = bodyWidth(f)
        for (pass in 0..1) {
            val up = pass == 0
            paints.body.color = if (up) f.candleUp else f.candleDown
            var i = from(f)
            val end = to(f)
            while (i <= end) {
                val open = bars.open(i)
                val close = bars.close(i)
                if ((close >= open) != up) { i++; continue }
                val cx = f.xOf(i)
                val left = (cx - body / 2f).roundToInt().toFloat()
                val top = map.y(bars.high(i))
                val bottom = map.y(bars.low(i))
                // Low maps to a larger y than high, so bottom is below top; the max keeps a 1 px
                // block when high equals low.
                canvas.drawRect(left, top, left + body, max(bottom, top + 1f), paints.body)
                i++
            }
        }
    }

    /**
     * Columns from the bottom of the band up to each close, tinted by the close against the
     * previous close.
     */
    private fun drawColumns(canvas: Canvas, f: ChartFrame) {
        val bars = f.model.bars
        val map = f.main.mapping
        val paints = f.paints
        val body = bodyWidth(f)
        // Columns rise from the pane's bottom edge, not from a price level.
        val baseline = f.main.bottom
        for (pass in 0..1) {
            val up = pass == 0
            // The alpha replaces any alpha the candle color already had.
            paints.body.color = withAlpha(if (up) f.candleUp else f.candleDown, COLUMN_ALPHA)
            var i = from(f)
            val end = to(f)
            while (i <= end) {
                val close = bars.close(i)
                val prevClose = if (i > 0) bars.close(i - 1) else bars.open(i)
                if ((close >= prevClose) != up) { i++; continue }
                val left = (f.xOf(i) - body / 2f).roundToInt().toFloat()
                canvas.drawRect(left, map.y(close), left + body, baseline, paints.body)
                i++
            }
        }
    }

    // ===== line / area / baseline =====

    /** Walks the visible window building the close path (stepped or straight). False if empty. */
    private fun closePath(f: ChartFrame, step: Boolean): Boolean {
        val bars = f.model.bars
        val map = f.main.mapping
        val path = f.paints.path
        // The path is a shared frame object, so it is cleared before every rebuild; callers must
        // use it before the next closePath call.
        path.rewind()
        val start = from(f)
        val end = to(f)
        if (start > end) return false
        // Read only after the first point, by which time it holds the previous close's y.
        var prevY = 0f
        var i = start
        while (i <= end) {
            val x = f.xOf(i)
            val y = map.y(bars.close(i))
            if (i == start) {
                path.moveTo(x, y)
            } else if (step) {
                path.lineTo(x, prevY) // run along the previous close, then step vertically
                path.lineTo(x, y)
            } else {
                path.lineTo(x, y)
            }
            prevY = y
            i++
        }
        return true
    }

    private fun strokeLine(canvas: Canvas, f: ChartFrame, color: Int) {
        val p = f.paints.line
        p.color = color
        p.strokeWidth = f.dp(LINE_WIDTH_DP)
        // Clears any dash left on this paint so the series line is always solid.
        p.pathEffect = null
        canvas.drawPath(f.paints.path, p)
    }

    private fun drawLine(canvas: Canvas, f: ChartFrame, step: Boolean, markers: Boolean) {
        if (!closePath(f, step)) return
        strokeLine(canvas, f, f.theme.primary)
        // Data-point markers only when visible bars are wide enough not to overlap.
        if (markers && f.spacing >= f.dp(MARKERS_MIN_SPACING_DP)) {
            val fill = f.paints.fill
            fill.color = f.theme.primary
            val radius = f.dp(MARKER_DIAMETER_DP) / 2f
            val bars = f.model.bars
            val map = f.main.mapping
            var i = from(f)
            val end = to(f)
            while (i <= end) {
                canvas.drawCircle(f.xOf(i), map.y(bars.close(i)), radius, fill)
                i++
            }
        }
    }

    private fun drawArea(canvas: Canvas, f: ChartFrame) {
        if (!closePath(f, step = false)) return
        val path = f.paints.path
        val fill = f.paints.path2
        val bottom = f.main.bottom
        // The fill is copied into the second path so the open close-line path stays intact for the
        // stroke that follows.
        fill.set(path)
        fill.lineTo(f.xOf(to(f)), bottom) // drop to the pane bottom and close under the window
        fill.lineTo(f.xOf(from(f)), bottom)
        fill.close()
        val g = f.paints.gradient
        // The gradient spans the whole pane height, not just the range of the data, so its fade
        // does not shift while panning.
        g.shader = gradient(f.main.top, bottom, f.theme.primary)
        canvas.drawPath(fill, g)
        // Stroked after the fill so the line sits on top of the gradient.
        strokeLine(canvas, f, f.theme.primary)
    }

    /** A soft band between the highs and lows of the scanned bars, with the close line on top. */
    private fun drawHlcArea(canvas: Canvas, f: ChartFrame) {
        val bars = f.model.bars
        val map = f.main.mapping
        val band = f.paints.path2
        val start = from(f)
        val end = to(f)
        band.rewind()
        var i = start
        while (i <= end) {
            val x = f.xOf(i)
            val y = map.y(bars.high(i))
            // Traces the highs left to right; the loop below returns along the lows right to left,
            // closing a polygon around the range.
            if (i == start) band.moveTo(x, y) else band.lineTo(x, y)
            i++
        }
        i = end
        while (i >= start) {
            band.lineTo(f.xOf(i), map.y(bars.low(i)))
            i--
        }
        band.close()
        val fillPaint = f.paints.fill
        fillPaint.color = withAlpha(f.theme.primary, HLC_BAND_ALPHA)
        canvas.drawPath(band, fillPaint)
        // closePath rebuilds the first path, not the second, so the filled band is unaffected.
        if (closePath(f, step = false)) strokeLine(canvas, f, f.theme.primary)
    }

    /**
     * Line split at a baseline: above it in the theme's up color, below it in the down color,
     * with lighter fills between the line and the baseline; the baseline itself is a dashed
     * level line.
     */
    private fun drawBaseline(canvas: Canvas, f: ChartFrame) {
        val bars = f.model.bars
        val main = f.main
        // The anchor is the previous session close when the model has one and the display asks for
        // it, otherwise the close of the first visible bar.
        val baseY = run {
            val previousClose = f.model.previousClose
            val anchorPrice = when {
                previousClose != null && f.model.display.baseline == BaselineMode.PREVIOUS_CLOSE ->
                    previousClose.toDouble()
                else -> bars.close(f.first.coerceIn(0, f.size - 1))
            }
            // Clamping keeps the split line inside the pane even when the anchor price is
            // off-screen.
            main.mapping.y(anchorPrice).coerceIn(main.top, main.bottom)
        }
        if (!closePath(f, step = false)) return
        val fillShape = f.paints.path2
        fillShape.set(f.paints.path)
        // The fill closes down or up to the baseline, so both halves share one shape and clipping
        // separates them.
        fillShape.lineTo(f.xOf(to(f)), baseY)
        fillShape.lineTo(f.xOf(from(f)), baseY)
        fillShape.close()
        val theme = f.theme
        val fillPaint = f.paints.fill
        for (topHalf in 0..1) {
            val above = topHalf == 0
            val color = if (above) theme.up else theme.down
            // Each half clips to its side of baseY; restoreToCount removes that clip before the
            // other half and the dashed line.
            val save = canvas.save()
            if (above) canvas.clipRect(0f, main.top, f.plotRight, baseY)
            else canvas.clipRect(0f, baseY, f.plotRight, main.bottom)
            fillPaint.color = withAlpha(color, BASELINE_FILL_ALPHA)
            canvas.drawPath(fillShape, fillPaint)
            // The same line is stroked twice, and each clip shows only the part on its own side.
            strokeLine(canvas, f, color)
            canvas.restoreToCount(save)
        }
        // The baseline itself as a dashed level line.
        val dash = f.paints.dashed
        dash.color = theme.stroke2
        dash.strokeWidth = f.dp(1f)
        dash.pathEffect = f.paints.levelDash
        canvas.drawLine(0f, baseY, f.plotRight, baseY, dash)
    }

    /** The live last-price dot at the newest bar, drawn only when that bar is visible. */
    private fun drawLastDot(canvas: Canvas, f: ChartFrame) {
        val newest = f.size - 1
        // The dot appears only when the newest bar is inside the visible window, not merely in the
        // overscan.
        if (newest < f.first || newest > f.last) return
        val x = f.xOf(newest)
        val y = f.main.mapping.y(f.model.bars.close(newest))
        val fill = f.paints.fill
        fill.color = f.theme.bg
        // A background-colored ring 5 dp in radius is painted first, then the 3 dp dot, leaving a
        // 2 dp halo that separates the dot from the line.
        canvas.drawCircle(x, y, f.dp(LAST_DOT_DP / 2f + LAST_DOT_RING_DP), fill)
        fill.color = f.theme.primary
        canvas.drawCircle(x, y, f.dp(LAST_DOT_DP / 2f), fill)
    }

    // ---------- helpers ----------

    /** Vertical fade from [AREA_TOP_ALPHA] at the top to transparent at the bottom; cached while the inputs are unchanged. */
    private fun gradient(top: Float, bottom: Float, color: Int): Shader {
        shader?.let {
            // Returns the cached shader only when top, bottom and color all match exactly; any pan
            // or resize that moves the pane rebuilds it.
            if (top == shaderTop && bottom == shaderBottom && color == shaderColor) return it
        }
        val g = LinearGradient(
            0f, top, 0f, bottom,
            withAlpha(color, AREA_TOP_ALPHA), withAlpha(color, 0f),
            Shader.TileMode.CLAMP,
        )
        shader = g; shaderTop = top; shaderBottom = bottom; shaderColor = color
        return g
    }

    /** Appends one segment to the pooled line buffer; returns the next free float index. */
    private fun segment(n: Int, x0: Float, y0: Float, x1: Float, y1: Float): Int {
        // There is no capacity check here; the caller must first call ensureLines for at least as
        // many segments as it appends.
        lines[n] = x0; lines[n + 1] = y0; lines[n + 2] = x1; lines[n + 3] = y1
        return n + 4
    }

    private fun ensureLines(segments: Int) {
        val need = segments * 4
        // Example: 1,000 bars at two segments each need 8,000 floats, so a 16,000-float array is
        // allocated and reused by later frames.
        if (lines.size < need) lines = FloatArray(need * 2) // amortized growth, then stable
    }

    private companion object {
        const val BODY_SHARE = 0.7f // candle body width as a fraction of the bar slot
        const val AREA_TOP_ALPHA = 0.28f
        const val BASELINE_FILL_ALPHA = 0.18f
        const val COLUMN_ALPHA = 0.8f
        const val HLC_BAND_ALPHA = 0.12f
        const val LAST_DOT_DP = 6f
        const val LAST_DOT_RING_DP = 2f
        const val LINE_WIDTH_DP = 1.5f
        const val MARKERS_MIN_SPACING_DP = 6f
        const val MARKER_DIAMETER_DP = 3f
        const val THIN_CANDLE_DP = 3f
        const val HALF_PX = 0.5f // hairline offset so stroked rect edges land on whole pixels
    }
}
