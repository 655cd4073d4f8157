/*
 * Draws the chart legend: a rounded translucent plate over the main pane that holds a title, OHLC
 * values, indicator values and volume, plus plain unplated rows for each sub-pane. Every row
 * helper runs twice with the same arguments. The first run has draw = false and only measures, so
 * the plate can be sized to the widest row. The second run draws at real coordinates. All helpers
 * share one TextBuffer and the frame's paints, so each number is formatted right before it is
 * measured or drawn. The cached title survives across frames, and the plate bounds and indicator
 * row area are written back into ChartFrame on every pass.
 */
package com.brinolix.client.core.chart.crosshair

import android.graphics.Canvas
import android.graphics.Paint

import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.PaneFrame
import com.brinolix.client.core.chart.render.PaneKind
import com.brinolix.client.core.chart.render.SeriesStyle
import com.brinolix.client.core.chart.render.TextBuffer
import com.brinolix.client.core.chart.render.VolumeRenderer
import com.brinolix.client.core.chart.render.withAlpha
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.model.Timeframe

/**
 * Draws the data legend on a translucent plate over the main pane's top-left:
 * the title line with a market status dot (and an eye-off icon when trading is
 * hidden), the OHLC/change row, indicator rows, an overflow counter and an
 * optional volume row. The plate bounds and the indicator row area are stored
 * in [ChartFrame].
 *
 * Values come from the crosshair bar (clamped to the data) or, without a
 * crosshair, from the last bar. [drawPane] draws the rows of a sub-pane.
 */
public class LegendRenderer(private val volume: VolumeRenderer) {

    /**
     * Shared scratch buffer that every row helper clears and refills, so only one number is held
     * at a time.
     */
    private val text = TextBuffer()
    /**
     * Cached title text, rebuilt by ensureTitle only when one of the key fields below stops
     * matching the frame.
     */
    private var title = ""
    private var titleSymbol: String? = null
    private var titleTimeframe: Timeframe? = null
    private var titleHa = false
    /**
     * Holds the strings object, compared by identity, so swapping in a new strings instance forces
     * a rebuild.
     */
    private var titleKey: Any? = null

    /**
     * Runs once per frame for the main pane. The legend fields are reset first, so a frame with
     * the legend turned off or with no bars leaves zero bounds and zero indicator rows in
     * ChartFrame.
     */
    public fun drawMain(canvas: Canvas, frame: ChartFrame) {
        frame.legendRight = 0f
        frame.legendBottom = 0f
        frame.legendRowsTop = 0f
        frame.legendRowCount = 0
        frame.legendRowHeight = frame.dp(ROW_DP)
        if (!frame.model.display.legend || frame.size == 0) return
        // When the legend is set to follow the crosshair and there is no crosshair, only the
        // indicator rows are drawn.
        val onCrosshair = frame.model.display.legendOnCrosshair && frame.crosshair == null
        if (onCrosshair) {
            drawIndicatorsOnly(canvas, frame)
            return
        }

        val pane = frame.main
        val paints = frame.paints
        val inset = frame.dp(INSET_DP)
        val row = frame.dp(ROW_DP)
        val startX = inset + frame.dp(frame.model.display.legendStartDp)
        val startY = pane.top + inset + frame.dp(frame.model.display.legendTopDp)

        val index = legendIndex(frame)
        val paneModel = pane.model
        val indicatorCount = indicatorRows(paneModel)
        val shown = minOf(indicatorCount, MAX_INDICATOR_ROWS)
        val volumeRow = frame.model.volume == VolumeMode.OVERLAY
        // Title and OHLC rows, the indicators, the overflow line and the volume row.
        val bodyRows = 2 + shown + (if (indicatorCount > MAX_INDICATOR_ROWS) 1 else 0) +
            (if (volumeRow) 1 else 0)
        val rows = if (index < 0) 1 else bodyRows

        ensureTitle(frame)
        val eye = frame.model.display.tradingHidden
        // The title width plus 12dp covers the 6dp gap and the 6dp status dot. With the eye icon
        // it adds 6dp of gap and the 16dp icon, matching where the draw pass below places the
        // icon.
        var contentWidth = paints.label.measureText(title) + frame.dp(12f) +
            (if (eye) frame.dp(STATUS_GAP_DP + EYE_DP) else 0f)
        // Measuring pass: each helper gets draw = false at origin 0, so its return value is only a
        // width.
        if (index >= 0) contentWidth = maxOf(contentWidth, ohlcRow(canvas, frame, index, 0f, 0f, false))
        paneModel?.series?.let { list ->
            var drawn = 0
            while (drawn < list.size && drawn < MAX_INDICATOR_ROWS) {
                contentWidth = maxOf(contentWidth,
                    indicatorRow(canvas, frame, pane, paneModel, drawn, 0f, 0f, index, false))
                drawn++
            }
            if (indicatorCount > MAX_INDICATOR_ROWS) {
                contentWidth = maxOf(contentWidth,
                    paints.label.measureText(frame.strings.legendMore(indicatorCount - MAX_INDICATOR_ROWS)))
            }
        }
        // The volume row is measured only for a valid index, because volumeRow reads bar data at
        // that index.
        if (volumeRow && index >= 0) {
            contentWidth = maxOf(contentWidth, volumeRow(canvas, frame, 0f, 0f, index, false))
        }

        // Bounds are computed from the measured width and the row count, with 4dp of padding on
        // every side, and they are stored so they match the drawn plate exactly.
        val plate = frame.dp(PLATE_PAD_DP)
        paints.fill.color = withAlpha(frame.theme.bg, PLATE_ALPHA)
        paints.rect.set(startX - plate, startY - plate,
            startX + contentWidth + plate, startY + rows * row + plate)
        val radius = frame.dp(PLATE_RADIUS_DP)
        canvas.drawRoundRect(paints.rect, radius, radius, paints.fill)
        frame.legendRight = startX + contentWidth + plate
        frame.legendBottom = startY + rows * row + plate

        // rowY is a row's vertical center; text is placed on it using the paints' center offsets.
        var rowY = startY + row / 2f
        // Title line, market status dot and, when trading is hidden, the eye-off icon.
        paints.label.color = frame.theme.textSecondary
        canvas.drawText(title, startX, rowY + paints.labelCenterOffset, paints.label)
        // The status dot starts 6dp after the title and is green-toned (success) when the market
        // is open or no quote is known.
        val eyeCenterX = startX + paints.label.measureText(title) + frame.dp(6f)
        paints.fill.color =
            if (frame.quote?.marketOpen ?: true) frame.theme.success else frame.theme.warning
        val dotRadius = frame.dp(STATUS_DOT_DP) / 2f
        canvas.drawCircle(eyeCenterX + dotRadius, rowY, dotRadius, paints.fill)
        // The eye icon starts one status gap after the dot's right edge, and its center is half an
        // icon width further on.
        val tradingX = eyeCenterX + dotRadius * 2f + frame.dp(STATUS_GAP_DP)
        if (eye) {
            drawEyeOff(canvas, frame, tradingX + frame.dp(EYE_DP) / 2f, rowY)
        }
        // Without a bar index only the title row is drawn, which matches rows = 1 in the plate
        // size.
        if (index < 0) return

        rowY += row
        ohlcRow(canvas, frame, index, startX, rowY, true)
        // rowY is still the OHLC row's center, so adding half a row gives the top edge of the
        // first indicator row.
        frame.legendRowsTop = rowY + row / 2f
        frame.legendRowCount = shown

        paneModel?.series?.let { list ->
            var drawn = 0
            while (drawn < list.size && drawn < MAX_INDICATOR_ROWS) {
                rowY += row
                indicatorRow(canvas, frame, pane, paneModel, drawn, startX, rowY, index, true)
                drawn++
            }
            // Indicators beyond the fifth are not drawn one by one; a single tertiary-colored line
            // shows how many are left over.
            if (indicatorCount > MAX_INDICATOR_ROWS) {
                rowY += row
                paints.label.color = frame.theme.textTertiary
                canvas.drawText(frame.strings.legendMore(indicatorCount - MAX_INDICATOR_ROWS),
                    startX, rowY + paints.labelCenterOffset, paints.label)
            }
        }
        if (volumeRow) {
            rowY += row
            volumeRow(canvas, frame, startX, rowY, index, true)
        }
    }

    /**
     * Sub-pane legend with no plate: rows start 10dp below the pane top, and every series is
     * listed with no five-row cap.
     */
    public fun drawPane(canvas: Canvas, frame: ChartFrame, pane: PaneFrame) {
        if (!frame.model.display.legend || frame.size == 0) return
        val index = legendIndex(frame)
        if (index < 0) return
        val startX = frame.dp(INSET_DP)
        var rowY = pane.top + frame.dp(PANE_ROW_TOP_DP)
        val row = frame.dp(ROW_DP)
        // A volume pane shows only the volume row, even when it has a model.
        if (pane.kind == PaneKind.VOLUME) {
            volumeRow(canvas, frame, startX, rowY, index, true)
            return
        }
        // A non-volume pane without a model draws nothing.
        val paneModel = pane.model ?: return
        for (i in paneModel.series.indices) {
            indicatorRow(canvas, frame, pane, paneModel, i, startX, rowY, index, true)
            rowY += row
        }
    }

    /** Used when the legend is shown only with a crosshair and none is active:
     * draws just the main pane's indicator rows on their own plate, without the
     * title and OHLC rows, and stores the plate bounds and row area. */
    private fun drawIndicatorsOnly(canvas: Canvas, frame: ChartFrame) {
        val pane = frame.main
        val paneModel = pane.model ?: return
        // Capped at five rows like the main legend, but the overflow line is left out.
        val shown = minOf(paneModel.series.size, MAX_INDICATOR_ROWS)
        if (shown == 0) return
        val index = legendIndex(frame)
        if (index < 0) return
        val row = frame.dp(ROW_DP)
        val startX = frame.dp(INSET_DP + frame.model.display.legendStartDp)
        val startY = pane.top + frame.dp(INSET_DP) + frame.dp(frame.model.display.legendTopDp)

        // Plate sized to the widest indicator row.
        var contentWidth = 0f
        for (i in 0 until shown) {
            contentWidth = maxOf(contentWidth,
                indicatorRow(canvas, frame, pane, paneModel, i, 0f, 0f, index, false))
        }
        val plate = frame.dp(PLATE_PAD_DP)
        frame.paints.fill.color = withAlpha(frame.theme.bg, PLATE_ALPHA)
        frame.paints.rect.set(startX - plate, startY - plate,
            startX + contentWidth + plate, startY + shown * row + plate)
        val radius = frame.dp(PLATE_RADIUS_DP)
        canvas.drawRoundRect(frame.paints.rect, radius, radius, frame.paints.fill)
        frame.legendRight = startX + contentWidth + plate
        frame.legendBottom = startY + shown * row + plate
        // Here the plate has no title or OHLC rows, so the indicator area starts right at startY.
        frame.legendRowsTop = startY
        frame.legendRowCount = shown

        var rowY = startY + row / 2f
        for (i in 0 until shown) {
            indicatorRow(canvas, frame, pane, paneModel, i, startX, rowY, index, true)
            rowY += row
        }
    }

    /** Bar index for the values: crosshair (clamped) or the last bar. */
    private fun legendIndex(frame: ChartFrame): Int {
        // Returns -1 for empty data; callers treat a negative index as nothing to show.
        if (frame.size == 0) return -1
        val crosshair = frame.crosshair
        // Clamping keeps a crosshair past either end on real data, for example barIndex 120 with
        // 100 bars gives 99, and -3 gives 0.
        return if (crosshair == null) frame.size - 1
        else crosshair.barIndex.coerceIn(0, frame.size - 1)
    }

    /**
     * A missing pane model counts as zero indicators.
     */
    private fun indicatorRows(paneModel: PaneModel?): Int = paneModel?.series?.size ?: 0

    /** Builds the title ("EURUSD · H1 · Bid"); rebuilt only when the symbol,
     * timeframe, Heikin-Ashi style or strings change. */
    private fun ensureTitle(frame: ChartFrame) {
        // All four keys are read each frame, but formatting only happens on a change, so nothing
        // is allocated per frame in the steady state.
        val heikin = frame.style == SeriesStyle.HEIKIN_ASHI
        val symbol = frame.model.symbol
        val timeframe = frame.model.timeframe
        if (symbol == titleSymbol && timeframe == titleTimeframe && heikin == titleHa &&
            titleKey === frame.strings) return
        titleSymbol = symbol
        titleTimeframe = timeframe
        titleHa = heikin
        titleKey = frame.strings
        val tf = frame.strings.timeframeShort(timeframe)
        // With Heikin-Ashi on, the style name follows the timeframe inside the same segment.
        title = if (heikin) "$symbol · $tf ${frame.strings.heikinAshi} · ${frame.strings.bid}"
        else "$symbol · $tf · ${frame.strings.bid}"
    }

    /** O, H, L, C and the change against the previous close ("(-)" instead of
     * a percentage when that close is zero). Returns the row width. */
    private fun ohlcRow(canvas: Canvas, frame: ChartFrame, index: Int,
                        startX: Float, rowY: Float, draw: Boolean): Float {
        val bars = frame.model.bars
        // Heikin-Ashi values are used only when that series reaches this index; otherwise the raw
        // bars supply every value in the row.
        val heikin = frame.style == SeriesStyle.HEIKIN_ASHI && index < frame.heikinAshi.size
        val open = if (heikin) frame.heikinAshi.open(index) else bars.open(index)
        val high = if (heikin) frame.heikinAshi.high(index) else bars.high(index)
        val low = if (heikin) frame.heikinAshi.low(index) else bars.low(index)
        val close = if (heikin) frame.heikinAshi.close(index) else bars.close(index)
        // For the first bar the previous value is its own open, so the change is close minus open.
        val prev = if (index > 0) {
            if (heikin) frame.heikinAshi.close(index - 1) else bars.close(index - 1)
        } else open
        // The row color follows the candle direction. A flat bar (close equals open) counts as up.
        val color = if (close >= open) frame.theme.up else frame.theme.down

        val digits = frame.model.digits
        val strings = frame.strings
        var x = startX
        x = piece(canvas, frame, x, rowY, strings.legendOpen, open, digits, color, draw)
        x = piece(canvas, frame, x, rowY, strings.legendHigh, high, digits, color, draw)
        x = piece(canvas, frame, x, rowY, strings.legendLow, low, digits, color, draw)
        x = piece(canvas, frame, x, rowY, strings.legendClose, close, digits, color, draw)
        // Example: prev 1.2000 and close 1.2030 give a delta of 0.0030 and a percentage of 0.25.
        val delta = close - prev
        val placeholder = prev == 0.0
        text.clear().signed(delta, digits).append(' ').append('(')
        if (placeholder) text.append('-') else text.percent(delta / prev * 100.0)
        text.append(')')
        val paint = frame.paints.number
        if (draw) {
            // The change color comes from the sign of delta, separately from the candle color used
            // for O/H/L/C.
            paint.color = if (delta >= 0) frame.theme.up else frame.theme.down
            text.draw(canvas, x, rowY + frame.paints.numberCenterOffset, paint)
        }
        // x already includes the gap after the close piece, so the returned width covers all four
        // pieces plus the change text.
        return x + text.width(paint) - startX
    }

    /** One label/value pair, the label in the tertiary text color and the value
     * in the given color. Returns the x after it. */
    private fun piece(canvas: Canvas, frame: ChartFrame, x: Float, rowY: Float,
                      label: String, value: Double, digits: Int, color: Int, draw: Boolean): Float {
        val labelPaint = frame.paints.label
        val numberPaint = frame.paints.number
        // cursor advances even when nothing is drawn, so the measuring and drawing passes give
        // identical positions.
        var cursor = x
        if (draw) {
            labelPaint.color = frame.theme.textTertiary
            canvas.drawText(label, cursor, rowY + frame.paints.labelCenterOffset, labelPaint)
        }
        cursor += labelPaint.measureText(label) + frame.dp(LABEL_GAP_DP)
        // Formatted with the model's digit count; the same width is measured whether or not it is
        // drawn.
        text.clear().price(value, digits)
        if (draw) {
            numberPaint.color = color
            text.draw(canvas, cursor, rowY + frame.paints.numberCenterOffset, numberPaint)
        }
        cursor += text.width(numberPaint) + frame.dp(PIECE_GAP_DP)
        return cursor
    }

    /** Indicator row: legend string and the first plot's value at the bar; a
     * NaN value is left out. Returns the row width. */
    private fun indicatorRow(canvas: Canvas, frame: ChartFrame, pane: PaneFrame, paneModel: PaneModel,
                             index: Int, startX: Float, rowY: Float, barIndex: Int, draw: Boolean): Float {
        val series = paneModel.series[index]
        // Legend color is the first plot's color.
        val first = series.plots.firstOrNull()
        val color = if (first != null) frame.theme.color(first.color) else frame.theme.textSecondary
        val paints = frame.paints
        var x = startX
        val label = paints.label
        if (draw) {
            label.color = color
            canvas.drawText(series.legend, x, rowY + paints.labelCenterOffset, label)
        }
        x += label.measureText(series.legend)
        if (first != null) {
            // The plot's shift moves the lookup back, so with shift 2 the value from two bars
            // before the crosshair bar is shown.
            val value = first.source.valueAt(first.plotIndex, barIndex - first.shift)
            if (!value.isNaN()) {
                // Main-pane values use the symbol's digits. Sub-panes use their own decimals, but
                // never fewer than two, so a decimals value of 0 is shown with 2.
                val digits = if (pane.kind == PaneKind.MAIN) frame.model.digits
                             else pane.decimals.coerceAtLeast(2)
                text.clear().price(value, digits)
                x += frame.dp(PIECE_GAP_DP)
                if (draw) {
                    paints.number.color = color
                    text.draw(canvas, x, rowY + paints.numberCenterOffset, paints.number)
                }
                x += text.width(paints.number)
            }
        }
        return x - startX
    }

    /** Volume row: tick volume in the candle color and, when a length is set,
     * the volume moving average. */
    private fun volumeRow(canvas: Canvas, frame: ChartFrame, startX: Float, rowY: Float,
                          index: Int, draw: Boolean): Float {
        val paints = frame.paints
        val label = frame.strings.tickVolume
        if (draw) {
            paints.label.color = frame.theme.textTertiary
            canvas.drawText(label, startX, rowY + paints.labelCenterOffset, paints.label)
        }
        // The value starts 3dp after the label, the same spacing piece uses.
        var x = startX + paints.label.measureText(label) + frame.dp(LABEL_GAP_DP)
        val bars = frame.model.bars
        // Volume is formatted in compact form.
        text.clear().compact(bars.volume(index))
        if (draw) {
            // The color comes from the raw bars, even when the chart uses Heikin-Ashi.
            paints.number.color =
                if (bars.close(index) >= bars.open(index)) frame.theme.up else frame.theme.down
            text.draw(canvas, x, rowY + paints.numberCenterOffset, paints.number)
        }
        x += text.width(paints.number)
        val maPeriod = frame.model.volumeMaLength
        // A length of zero or less turns off the moving average value.
        if (maPeriod > 0) {
            val sma = volume.average(frame, index, maPeriod)
            // A NaN average is skipped completely, gap included, so the row width stays at the
            // volume value alone.
            if (!sma.isNaN()) {
                x += frame.dp(PIECE_GAP_DP)
                text.clear().compact(sma)
                if (draw) {
                    // The average always uses the fixed S6 series color, whatever the candle
                    // direction.
                    paints.number.color = frame.theme.color(SeriesColor.S6)
                    text.draw(canvas, x, rowY + paints.numberCenterOffset, paints.number)
                }
                x += text.width(paints.number)
            }
        }
        return x - startX
    }

    /** Crossed-out eye shown when trading is hidden. */
    private fun drawEyeOff(canvas: Canvas, frame: ChartFrame, cx: Float, cy: Float) {
        val paints = frame.paints
        paints.outline.color = frame.theme.textSecondary
        // The oval is 16dp wide and 8.8dp tall (radii 8 and 4.4). The pupil radius is 2.2dp, and
        // the slash runs from bottom-left to top-right, reaching past the oval by 1.6dp at each
        // end.
        val half = frame.dp(EYE_DP) / 2f
        val rx = half
        val ry = half * 0.55f
        paints.rect.set(cx - rx, cy - ry, cx + rx, cy + ry)
        // This sets the shared outline paint to stroke style and leaves it that way after the
        // call.
        paints.outline.style = Paint.Style.STROKE
        canvas.drawOval(paints.rect, paints.outline)
        canvas.drawCircle(cx, cy, ry * 0.5f, paints.outline)
        canvas.drawLine(cx - rx, cy + half * 0.8f, cx + rx, cy - half * 0.8f, paints.outline)
    }

    private companion object {
        const val INSET_DP = 8f
        const val PANE_ROW_TOP_DP = 10f  // first row in sub-panes
        const val ROW_DP = 16f
        const val EYE_DP = 16f           // eye-off icon width
        const val LABEL_GAP_DP = 3f      // label → value
        const val PIECE_GAP_DP = 8f      // gap between O·H·L·C and values
        const val STATUS_DOT_DP = 6f     // market status dot diameter
        const val STATUS_GAP_DP = 6f     // gap around the status dot
        // Translucent plate under the legend.
        const val PLATE_PAD_DP = 4f
        const val PLATE_RADIUS_DP = 4f
        const val PLATE_ALPHA = 0.6f
        /**
         * Main-pane indicator cap; drawPane does not apply it.
         */
        const val MAX_INDICATOR_ROWS = 5
    }
}
