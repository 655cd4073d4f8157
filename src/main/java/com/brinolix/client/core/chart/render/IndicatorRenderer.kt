/*
 * Draws an indicator pane's layers onto a Canvas: filled bands, horizontal level lines, then each
 * series' fills and plots. Every per-slot loop walks slotFrom..slotTo inclusive, reads values
 * through value(), which applies the plot's shift, and treats NaN as a gap. Paints and the shared
 * line path come from frame.paints and are reconfigured before each use, so color, stroke and path
 * effect must be set right before drawing. drawSeries draws all fills before any plot so lines
 * stay on top.
 */
package com.brinolix.client.core.chart.render

import com.brinolix.client.core.chart.FillModel
import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chart.PlotModel
import com.brinolix.client.core.chart.SeriesModel
import com.brinolix.client.core.chartmath.indicators.HistogramColors
import com.brinolix.client.core.chartmath.indicators.PlotKind
import com.brinolix.client.core.chartmath.indicators.SeriesColor

import android.graphics.Canvas
import android.graphics.Path

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Рисует слои индикаторов пейна: полосы, уровни, заливки и ряды.
 */
class IndicatorRenderer {

    /**
     * Reused fill paths, rewound at the start of every drawFill; outside upDown mode upPath alone
     * collects every run of the fill.
     */
    private val upPath = Path()
    private val downPath = Path()

    /** Видимый диапазон слотов, слева с запасом в один слот. */
    fun slotFrom(frame: ChartFrame): Int = (frame.first - 1).coerceAtLeast(0)
    /**
     * Last slot, inclusive, that the loops visit; for size 100 and rightOffset 2.5, ceil(97.5)
     * gives slot 98.
     */
    fun slotTo(frame: ChartFrame): Int =
        ceil(frame.size - frame.rightOffset).toInt()

    /**
     * Each band spans the full plot width; min and max let band.from be above or below band.to.
     */
    fun drawBands(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, model: PaneModel) {
        val bands = model.bands
        val paint = frame.paints.fill
        for (i in bands.indices) {
            val band = bands[i]
            val y1 = pane.mapping.y(band.from)
            val y2 = pane.mapping.y(band.to)
            paint.color = frame.theme.color(band.color).withAlpha(band.alpha)
            canvas.drawRect(0f, min(y1, y2), frame.plotRight, max(y1, y2), paint)
        }
    }

    /**
     * All levels share one paint colored from the tertiary text color at LEVEL_ALPHA; only the
     * path effect changes per level, and it is null for solid levels.
     */
    fun drawLevels(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, model: PaneModel) {
        val levels = model.levels
        val paint = frame.paints.dashed
        paint.color = frame.theme.textTertiary.withAlpha(IndicatorRenderer.LEVEL_ALPHA)
        paint.strokeWidth = frame.dp(1f)
        for (i in levels.indices) {
            val level = levels[i]
            paint.pathEffect = if (level.dashed) frame.paints.levelDash else null
            val y = pane.mapping.y(level.value)
            canvas.drawLine(0f, y, frame.plotRight, y, paint)
        }
    }

    /**
     * Fills are drawn even when one of their bounding plots is hidden, because the visibility
     * check here only covers plots.
     */
    fun drawSeries(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, model: PaneModel) {
        val series = model.series
        // Облако — раньше линий, линии читаются поверх.
        for (s in series.indices) {
            val fills = series[s].fills
            for (f in fills.indices) drawFill(canvas, frame, pane, series[s], f)
        }
        for (s in series.indices) {
            val plots = series[s].plots
            for (p in plots.indices) {
                val plot = plots[p]
                if (!plot.visible) continue
                when (plot.kind) {
                    PlotKind.LINE -> drawLine(canvas, frame, pane, plot, step = false)
                    PlotKind.STEP -> drawLine(canvas, frame, pane, plot, step = true)
                    PlotKind.DOTS -> drawDots(canvas, frame, pane, plot)
                    PlotKind.HISTOGRAM -> drawHistogram(canvas, frame, pane, plot)
                }
            }
        }
    }

    /** Слот-оффсет слоя: видимая свеча i читает буфер i - shift. */
    private fun value(plot: PlotModel, slot: Int): Double =
        plot.source.valueAt(plot.plotIndex, slot - plot.shift)

    /**
     * Builds one path over the visible slots; a NaN clears started, so the next valid point starts
     * a new subpath with moveTo and the line shows a gap. In step mode, for a previous y of 50 and
     * a point (20, 30), the path runs to (20, 50) and then to (20, 30).
     */
    private fun drawLine(
        canvas: Canvas, frame: ChartFrame, pane: PaneFrame, plot: PlotModel, step: Boolean,
    ) {
        val path = frame.paints.path
        // Clears the shared path, which still holds whatever the previous user drew.
        path.rewind()
        var started = false
        var prevY = 0f
        for (i in slotFrom(frame)..slotTo(frame)) {
            val v = value(plot, i)
            if (v.isNaN()) { started = false; continue }
            val x = frame.xOf(i)
            val y = pane.mapping.y(v)
            when {
                !started -> path.moveTo(x, y)
                // Ступень: держим прошлый уровень до x и только потом прыгаем.
                step -> {
                    path.lineTo(x, prevY)
                    path.lineTo(x, y)
                }
                else -> path.lineTo(x, y)
            }
            started = true
            prevY = y
        }
        val paint = frame.paints.line
        paint.color = frame.theme.color(plot.color)
        paint.strokeWidth = frame.dp(plot.widthDp)
        paint.pathEffect = frame.paints.effectOf(plot.dash)
        canvas.drawPath(path, paint)
        // The line paint is shared, so the dash effect is cleared to keep it from leaking into
        // later draws.
        paint.pathEffect = null
    }

    private fun drawDots(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, plot: PlotModel) {
        val paint = frame.paints.fill
        paint.color = frame.theme.color(plot.color)
        // Half the stroke width, but never under MIN_DOT_DP; widthDp 2 gives 1dp, so the 1.5dp
        // floor wins.
        val radius = max(frame.dp(IndicatorRenderer.MIN_DOT_DP), frame.dp(plot.widthDp) / 2f)
        for (i in slotFrom(frame)..slotTo(frame)) {
            val v = value(plot, i)
            if (v.isNaN()) continue
            canvas.drawCircle(frame.xOf(i), pane.mapping.y(v), radius, paint)
        }
    }

    private fun drawHistogram(
        canvas: Canvas, frame: ChartFrame, pane: PaneFrame, plot: PlotModel,
    ) {
        val paint = frame.paints.body
        val theme = frame.theme
        val bars = frame.model.bars
        // Clamped into the pane so that, when zero is off-screen, columns grow from the nearer
        // pane edge.
        val zeroY = pane.mapping.y(0.0).coerceIn(pane.top, pane.bottom)
        // Ширина колонки — доля шага свечей, не меньше пикселя.
        val barWidth = max(1, (frame.spacing * IndicatorRenderer.BODY_SHARE).roundToInt())
        // Previous valid value, used for slope coloring; reset to NaN after a gap so the first
        // column after it counts as rising.
        var prev = Double.NaN
        val fixed = theme.color(plot.color)
        for (i in slotFrom(frame)..slotTo(frame)) {
            val v = value(plot, i)
            if (v.isNaN()) { prev = Double.NaN; continue }
            paint.color = when (plot.histogramColors) {
                HistogramColors.FIXED -> fixed
                HistogramColors.SIGN -> theme.color(
                    if (v >= 0) SeriesColor.UP else SeriesColor.DOWN,
                )
                // Знак + направление: насыщенное — растёт над нулём/падает под
                // ним, приглушённое — движение против знака.
                HistogramColors.SIGN_AND_SLOPE -> {
                    // v = 2 after 3 is falling above zero and gets the half-alpha up color; v = -1
                    // after -2 is rising below zero and gets the half-alpha down color.
                    val rising = prev.isNaN() || v >= prev
                    when {
                        v >= 0 && rising -> theme.up
                        v >= 0 -> theme.up.withAlpha(IndicatorRenderer.HALF)
                        !rising -> theme.down
                        else -> theme.down.withAlpha(IndicatorRenderer.HALF)
                    }
                }
                // Цвет по направлению свечи в этом слоте: close < open — вниз.
                HistogramColors.BAR_DIRECTION ->
                    if (i < bars.size && bars.close(i) < bars.open(i)) theme.down else theme.up
            }
            prev = v
            val y = pane.mapping.y(v)
            // The left edge is rounded to a whole pixel so that every column keeps exactly
            // barWidth pixels; spacing 10 gives 7 px.
            val left = (frame.xOf(i) - barWidth / 2f).roundToInt().toFloat()
            // The bottom is at least one pixel below the top, so a value at zero still shows a 1
            // px column.
            canvas.drawRect(left, min(y, zeroY), left + barWidth, max(max(y, zeroY), min(y, zeroY) + 1f), paint)
        }
    }

    /**
     * Заливка между рядами upper и lower; слоты с NaN хотя бы в одном ряду
     * пропускаются. При [FillModel.upDown] каждый сегмент красится в up или
     * down по сравнению сумм концов верхнего и нижнего рядов.
     */
    private fun drawFill(
        canvas: Canvas, frame: ChartFrame, pane: PaneFrame, series: SeriesModel, index: Int,
    ) {
        val fill = series.fills[index]
        // If either key matches no plot, the fill is silently skipped.
        val upperPlot = findPlot(series, fill.upperKey) ?: return
        val lowerPlot = findPlot(series, fill.lowerKey) ?: return
        // The fill is drawn while at least one of its bounding plots is visible.
        if (!upperPlot.visible && !lowerPlot.visible) return
        val mapping = pane.mapping

        if (fill.upDown) {
            // Каждый сегмент между соседними слотами уходит целиком в путь up или down.
            upPath.rewind()
            downPath.rewind()
            // Segments join slot i and slot i + 1, hence until; a NaN at any of the four corners
            // drops the whole segment.
            for (i in slotFrom(frame) until slotTo(frame)) {
                val up0 = value(upperPlot, i)
                val lo0 = value(lowerPlot, i)
                val up1 = value(upperPlot, i + 1)
                val lo1 = value(lowerPlot, i + 1)
                if (up0.isNaN() || lo0.isNaN() || up1.isNaN() || lo1.isNaN()) continue
                // Compares the sums of the two ends, which is the same as comparing averages:
                // upper 10 and 12 against lower 11 and 9 gives 22 >= 20, so the segment is up.
                val bull = up0 + up1 >= lo0 + lo1
                val path = if (bull) upPath else downPath
                val x0 = frame.xOf(i)
                val x1 = frame.xOf(i + 1)
                path.moveTo(x0, mapping.y(up0))
                path.lineTo(x1, mapping.y(up1))
                path.lineTo(x1, mapping.y(lo1))
                path.lineTo(x0, mapping.y(lo0))
                path.close()
            }
            val paint = frame.paints.fill
            paint.color = frame.theme.up.withAlpha(fill.alpha)
            canvas.drawPath(upPath, paint)
            paint.color = frame.theme.down.withAlpha(fill.alpha)
            canvas.drawPath(downPath, paint)
            return
        }

        // Для каждого непрерывного участка без NaN: верх слева направо,
        // низ обратно, затем close.
        upPath.rewind()
        // Scans for maximal runs where both plots have values; each run becomes one closed
        // polygon.
        var i = slotFrom(frame)
        val last = slotTo(frame)
        while (i <= last) {
            if (value(upperPlot, i).isNaN() || value(lowerPlot, i).isNaN()) { i++; continue }
            val start = i
            // Extends the run while the next slot, up to last, still has both values.
            while (i + 1 <= last && !value(upperPlot, i + 1).isNaN() && !value(lowerPlot, i + 1).isNaN()) i++
            val end = i
            for (k in start..end) {
                val x = frame.xOf(k)
                val y = mapping.y(value(upperPlot, k))
                if (k == start) upPath.moveTo(x, y) else upPath.lineTo(x, y)
            }
            for (k in end downTo start) {
                upPath.lineTo(frame.xOf(k), mapping.y(value(lowerPlot, k)))
            }
            upPath.close()
            // Steps past the run's end, which is either a NaN slot or beyond last; a run of one
            // slot yields a zero-area polygon.
            i++
        }
        val paint = frame.paints.fill
        // Without an explicit fill color, the fill takes the upper plot's color.
        paint.color = frame.theme.color(fill.color ?: upperPlot.color).withAlpha(fill.alpha)
        canvas.drawPath(upPath, paint)
    }

    /**
     * Returns the first plot whose key matches, so with duplicate keys the earlier plot wins.
     */
    private fun findPlot(series: SeriesModel, key: String): PlotModel? {
        series.plots.forEach { if (it.key == key) return it }
        return null
    }

    /**
     * BODY_SHARE is the share of candle spacing that a histogram column takes, and MIN_DOT_DP is
     * the smallest dot radius in dp.
     */
    private companion object {
        const val LEVEL_ALPHA = 0.60f
        const val BODY_SHARE = 0.70f
        const val HALF = 0.5f
        const val MIN_DOT_DP = 1.5f
    }
}
